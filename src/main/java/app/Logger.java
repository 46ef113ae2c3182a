/*
 * Writes debug log lines under one tag; decode and text hand back their argument unchanged.
 */
package app;

import android.util.Log;

public class Logger {
    public static final String TAG = "next622";

    public static String decode(String s) {
        return s;
    }

    public static String text(String s) {
        return s;
    }

    public static void log(String s) {
        Log.d(TAG, s);
    }
}
