/*
 * Robolectric tests of the settings page. Each test starts SopCast through AppTestBase and checks
 * how the rows show and cycle the values saved through CacheUtil, and how clear-data empties the
 * histories, preferences, response cache and saved history file. Other tests cover the about
 * dialog, and the update offer that start fetches from the local ProviderServer. Values written in
 * one start are read back by a later start within the same test, so the order of clicks and starts
 * matters.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.data.HistoryStore;
import app.data.UpdateManager;
import app.util.CacheUtil;

import com.lzy.okgo.db.CacheManager;
import com.rmdigital.next622.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.sopcast.android.AppTestBase;
import org.sopcast.android.SopCast;
import provider.ProviderServer;

public class SettingFragmentTest extends AppTestBase {
    @Test
    public void opensWithItsRowsAndTheSavedValues() {
        // These are saved before start, so the page reads them while it is created. Server 2 shows
        // as "Backup 2" and player 1 as "Exo".
        CacheUtil.putBoolean("SP_IS_AUTO_START", true);
        CacheUtil.putInt("SERVER", 2);
        CacheUtil.putInt("SP_PLAYER", 1);
        SettingFragment page = start().settingFragment;
        assertEquals("On", text(page.autoStartText));
        assertEquals("Backup 2", text(page.serverText));
        assertEquals("Exo", text(page.playerText));
        assertEquals("Current version:1.0", text(page.updateText));
        assertEquals(View.VISIBLE, page.serverLayout.getVisibility());
        assertEquals(View.VISIBLE, page.aboutUsLayout.getVisibility());
        // The VOD connection row is expected to stay hidden, while the server and about rows show.
        assertEquals(View.GONE, page.vodConnTypeLayout.getVisibility());
    }

    @Test
    public void rowsChangeOnClickWrapAroundAndAreShownAgainAfterARestart() {
        SettingFragment page = start().settingFragment;
        // Auto start is off in a fresh test, so one click turns it on.
        page.autoStartLayout.performClick();
        assertEquals("On", text(page.autoStartText));
        // Servers cycle Main, Backup 1, Backup 2 and wrap. Starting from Main (0), four clicks
        // give 1, 2, 0, 1, ending on Backup 1.
        for (String server : new String[]{"Backup 1", "Backup 2", "Main", "Backup 1"}) {
            page.serverLayout.performClick();
            assertEquals(server, text(page.serverText));
        }
        // Players cycle between two values: System, Exo, System, Exo. Three clicks from System end
        // on Exo, which is 1, and the click also sets the static PlayerPanel.player.
        for (String player : new String[]{"Exo", "System", "Exo"}) {
            page.playerLayout.performClick();
            assertEquals(player, text(page.playerText));
        }
        assertEquals(1, PlayerPanel.player);

        // A second start in the same test sees the preferences the clicks saved.
        page = start().settingFragment;
        assertEquals("On", text(page.autoStartText));
        assertEquals("Backup 1", text(page.serverText));
        assertEquals("Exo", text(page.playerText));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void clearDataEmptiesTheHistoriesAndCaches() throws Exception {
        // These entries are added before start, so each panel's list shows exactly one item.
        HistoryStore.liveHistory.add("live channel");
        HistoryStore.vodHistory.add("film");
        SopCast app = start();
        // These fill the stores that clear-data must empty: two preference files and the shared
        // response cache.
        app.getSharedPreferences("content_history", Context.MODE_PRIVATE).edit().putInt("film", 60).commit();
        app.getSharedPreferences("records", Context.MODE_PRIVATE).edit().putString("rec", "x").commit();
        CacheManager.getInstance().entries.put("http://x", "answer");
        assertEquals(1, ChannelPanel.listView.getAdapter().getCount());
        assertEquals(1, PlayerPanel.listView.getAdapter().getCount());

        app.settingFragment.clearDataLayout.performClick();
        // Runs the work the click posted to the main looper before anything is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ChannelPanel.listView.getAdapter().getCount());
        assertEquals(0, PlayerPanel.listView.getAdapter().getCount());
        assertTrue(app.getSharedPreferences("content_history", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("records", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(CacheManager.getInstance().entries.isEmpty());
        // The history file holds a serialized map from list name to an Object array whose first
        // element is the list. After clearing, both lists were written back empty.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(app.getCacheDir(), "history")))) {
            Map<String, Object[]> saved = (Map<String, Object[]>) in.readObject();
            assertTrue(((List<?>) saved.get("liveHistory")[0]).isEmpty());
            assertTrue(((List<?>) saved.get("vodHistory")[0]).isEmpty());
        }
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsShowsItsTextAndCloses() {
        start().settingFragment.aboutUsLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Next622 for Android TV.", text(dialog.findViewById(R.id.dialog_message)));
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Start alone triggers the update check. The server's update.json offers version 1.1 against
     * the app's 1.0, so the dialog appears once the background fetch returns.
     */
    @Test
    public void aNewerReleaseIsOfferedDownloadedAndInstalled() throws Exception {
        SopCast app = start();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Latest version: 1.1\nStand-in release", text(dialog.findViewById(R.id.dialog_message)));
        // A visible negative button means the user may put the update off.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_negative).getVisibility());
        dialog.findViewById(R.id.dialog_positive).performClick();
        // The dialog closes only after the download has finished, so this wait covers the whole
        // transfer.
        waitUntil(() -> !dialog.isShowing());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at the APK through a content URI under the app's provider
        // authority, not a file path.
        assertEquals("content://com.rmdigital.next622.provider/external/next622.apk", install.getData().toString());
        // The saved file must hold exactly the bytes the server served.
        assertEquals("stand-in APK\n", new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "next622.apk").toPath())));
    }

    @Test
    public void noOfferUnlessNewerAndLaterOnlyWhileCompatible() throws Exception {
        File folder = Files.createTempDirectory("files").toFile();
        // Version 1.0, code 1, is not newer than the running app, and incompatibleVersion 1 covers
        // the running version.
        Files.write(new File(folder, "update.json").toPath(), ("{\"release\": {\"versionName\": \"1.0\", \"versionCode\": 1, "
                + "\"url\": \"http://127.0.0.1:18622/next622.apk\"}, \"incompatibleVersion\": 1}").getBytes());
        // The default server must release port 18622 before the replacement can bind it. The field
        // is reassigned so that @After stops the replacement.
        server.stop();
        server = new ProviderServer(18622, folder);
        SopCast app = start();
        waitUntil(() -> UpdateManager.updateInfo != null);
        // The sleep and idle give a late dialog time to be posted, so the null check below is
        // meaningful.
        Thread.sleep(100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // A manual check shows the dialog anyway. With the running version incompatible, no later
        // button is offered.
        app.settingFragment.checkUpdate();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).getVisibility());
    }

    @Test
    public void leftGoesToTheSideMenuAndTheEndRowsKeepTheFocus() {
        SopCast app = start();
        SettingFragment page = app.settingFragment;
        // True means the key was consumed, so focus stays on the first row and on the last row
        // instead of leaving the page.
        assertTrue(press(page.autoStartLayout, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(press(page.updateLayout, KeyEvent.KEYCODE_DPAD_DOWN));
        // False here means the middle row lets the key through to normal focus movement.
        assertFalse(press(page.serverLayout, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(press(page.playerLayout, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(app.sideMenu.hasFocus());
    }
}
