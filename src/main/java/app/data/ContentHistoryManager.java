/*
 * reset wipes the content_history preferences file, committing synchronously.
 */
package app.data;

import org.sopcast.android.SopApplication;

/** Where playback of each content stopped. */
public class ContentHistoryManager {
    public static void reset() {
        SopApplication.getAppContext().getSharedPreferences("content_history", 0).edit().clear().commit();
    }
}
