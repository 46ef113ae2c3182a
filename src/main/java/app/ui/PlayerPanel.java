/*
 * Works as ChannelPanel does, over the VOD history. It also holds the player number, which starts
 * at AppConfig.defaultPlayer until SopCast.applyPlayer replaces it with the saved one.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.AppConfig;
import app.data.HistoryStore;

import java.util.ArrayList;
import java.util.List;

/** The player page: the VOD history; message 1 reloads it. */
public class PlayerPanel extends BaseLoginPage {
    public static final String TAG = "BSPlayer";
    public static ListView listView;
    public static int player = AppConfig.defaultPlayer;
    public static final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1 && listView != null) {
            show(listView, HistoryStore.vodHistory);
        }
        return true;
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        show(listView, HistoryStore.vodHistory);
        return listView;
    }

    /**
     * The adapter gets a copy of items, so later additions to the history stay off screen until
     * show runs again, for example through message 1.
     */
    static void show(ListView list, List<String> items) {
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(items)));
    }
}
