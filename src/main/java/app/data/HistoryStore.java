/*
 * Two capped recent lists: liveHistory keeps the newest 100 entries, vodHistory the newest 1000.
 */
package app.data;

import app.util.LruList;

/** What was watched lately: live channels and VOD titles. */
public class HistoryStore {
    public static final String TAG = "HistoryStore";
    public static LruList<String> liveHistory = new LruList<>(100);
    public static LruList<String> vodHistory = new LruList<>(1000);
}
