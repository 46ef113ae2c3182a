package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.data.HistoryStore;

/** The channel page: the live history; message 1 reloads it. */
public class ChannelPanel extends BaseLoginPage {
    public static final String TAG = "BSChannel";
    public static ListView GA;
    public static final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1 && GA != null) {
            PlayerPanel.show(GA, HistoryStore.liveHistory);
        }
        return true;
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GA = new ListView(getContext());
        PlayerPanel.show(GA, HistoryStore.liveHistory);
        return GA;
    }
}
