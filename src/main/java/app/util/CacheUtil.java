/*
 * Static wrappers over one preferences file named cache. Every write commits synchronously, so a
 * read right after a put sees the new value.
 */
package app.util;

import android.content.SharedPreferences;

import org.sopcast.android.SopApplication;

/** The app's settings and sign-in state, kept in SharedPreferences. */
public class CacheUtil {
    public static long timeOffset = 0L;

    /**
     * Needs SopApplication.instance, set in its onCreate; before that, getAppContext fails with
     * NullPointerException.
     */
    private static SharedPreferences prefs() {
        return SopApplication.getAppContext().getSharedPreferences("cache", 0);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).commit();
    }

    /**
     * Wipes every key in the file at once, including the stored sign-in code, the auth answer and
     * the saved credentials.
     */
    public static void clear() {
        prefs().edit().clear().commit();
    }
}
