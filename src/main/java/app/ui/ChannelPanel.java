/*
 * Builds a new ListView of the live history each time its view is made. The static handler runs on
 * the main looper, consumes every message and skips message 1 while no view exists.
 */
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
    /**
     * Static, so it points at the most recently created view, and handler messages update only
     * that one.
     */
    public static ListView listView;
    public static final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1 && listView != null) {
            PlayerPanel.show(listView, HistoryStore.liveHistory);
        }
        return true;
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        PlayerPanel.show(listView, HistoryStore.liveHistory);
        return listView;
    }
}
