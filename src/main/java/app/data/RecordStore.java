/*
 * reset wipes the records preferences file, committing before it returns.
 */
package app.data;

import org.sopcast.android.SopApplication;

/** The user's recordings. */
public class RecordStore {
    public static void reset() {
        SopApplication.getAppContext().getSharedPreferences("records", 0).edit().clear().commit();
    }
}
