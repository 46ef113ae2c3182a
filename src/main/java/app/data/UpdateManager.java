/*
 * Fetches the update JSON on a background thread and keeps the parsed release in the static
 * updateInfo. When the release's versionCode exceeds this build's, it posts the settings page's
 * checkUpdate to the main handler. Any failure, network or parsing, is only logged and leaves
 * updateInfo as it was.
 */
package app.data;

import android.util.Log;

import app.AppConfig;
import app.BuildInfo;
import app.ui.SettingFragment;

import java.net.URL;

import org.json.JSONObject;
import org.sopcast.android.SopCast;

/** Asks the update server for the latest release, and offers it on the settings page when it is newer. */
public class UpdateManager {
    public static final String TAG = "UpdateManager";
    public static UpdateInfo updateInfo;

    public static class UpdateInfo {
        public Release release = new Release();
        public int incompatibleVersion;
    }

    public static class Release {
        public String versionName;
        public int versionCode;
        public String changeLog;
        public String url;
    }

    public final SettingFragment page;

    public UpdateManager(SettingFragment page) {
        this.page = page;
    }

    public void start() {
        new Thread(() -> {
            try {
                JSONObject answer = new JSONObject(ConfigData.readText(new URL(AppConfig.updateUrl).openStream()));
                JSONObject release = answer.getJSONObject("release");
                UpdateInfo info = new UpdateInfo();
                info.release.versionName = release.getString("versionName");
                info.release.versionCode = release.getInt("versionCode");
                // changeLog and incompatibleVersion may be absent, becoming an empty string and 0;
                // a missing versionName, versionCode or url throws and skips the update.
                info.release.changeLog = release.optString("changeLog");
                info.release.url = release.getString("url");
                info.incompatibleVersion = answer.optInt("incompatibleVersion");
                // Assigned even when the release is not newer, and always before checkUpdate is
                // posted, so that callback finds it set.
                updateInfo = info;
                // For example, release versionCode 2 against build 1 posts checkUpdate, while 1
                // against 1 does not.
                if (info.release.versionCode > BuildInfo.versionCode) {
                    SopCast.mainHandler.post(page::checkUpdate);
                }
            } catch (Exception e) {
                Log.w(TAG, "no update info: " + e);
            }
        }).start();
    }
}
