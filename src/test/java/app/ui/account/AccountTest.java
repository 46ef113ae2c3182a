/*
 * Robolectric tests of the user centre, which is a two-page pager: page 0 is the login page and
 * page 1 is the account page. Sign-in goes to the local ProviderServer on port 18622 or to URLs
 * the tests write into ConfigData.json. The tests then check the saved CacheUtil keys, the account
 * fields built from UserSession.authInfo, failover across sign-in entries, focus movement and
 * logout. Static state that the app keeps between starts is reset or set directly to imitate a new
 * process.
 */
package app.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.AppConfig;
import app.PageIds;
import app.data.ConfigData;
import app.data.UserSession;
import app.util.CacheUtil;

import common.ui.buttons.ButtonRegistry;

import java.net.ServerSocket;
import java.security.Permission;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.sopcast.android.AppTestBase;
import org.sopcast.android.SopCast;
import org.sopcast.android.beans.AuthInfo;

public class AccountTest extends AppTestBase {
    /**
     * Served by the ProviderServer that AppTestBase starts on port 18622.
     */
    private static final String SIGN_IN = "http://127.0.0.1:18622/login";

    /** A sign-in URL on a port that nothing listens on. */
    private static String unreachable() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/login";
        }
    }

    /**
     * Replaces the "0" entry list in ConfigData.json. Each entry is [url, "entry i", "", "i"], so
     * urls (a, b) give [[a, "entry 0", "", "0"], [b, "entry 1", "", "1"]].
     */
    private static void useEntries(String... urls) throws Exception {
        JSONObject config = new JSONObject(ConfigData.json);
        JSONArray entries = new JSONArray();
        for (int i = 0; i < urls.length; i++) {
            entries.put(new JSONArray().put(urls[i]).put("entry " + i).put("").put(String.valueOf(i)));
        }
        ConfigData.json = config.put("0", entries).toString();
    }

    @Test
    public void userCenterShowsTheLoginPageOrTheSavedAccount() {
        assertEquals(0, start().userFragment.pager.getCurrentItem());
        // A saved login code of -12 makes the next start open page 1 of the user pager.
        CacheUtil.putInt(PageIds.loginCodeKey, -12);
        assertEquals(1, start().userFragment.pager.getCurrentItem());
    }

    @Test
    public void deviceLoginSignsInWithTheDeviceId() throws Exception {
        // The server's answer for tv-0001 describes a disabled account with no end time, so the
        // status is red and the expiry reads "No limit".
        SopCast app = signIn();
        AccountFragment account = app.userFragment.accountFragment;
        assertEquals("tv-0001", text(account.userNameView));
        assertEquals("Disabled", text(account.statusView));
        assertEquals(Color.RED, account.statusView.getCurrentTextColor());
        assertEquals("No limit", text(account.expireTimeView));
        // The login page's error line is filled too, even though the pager has moved to the
        // account page.
        assertEquals("Account disabled or expired", text(app.userFragment.loginFragment.errorText));
    }

    @Test
    public void accountLoginFormOpensClosesAndSignsIn() throws Exception {
        SopCast app = start();
        UserLoginPage login = app.userFragment.loginFragment;
        login.usernameLoginButton.performClick();
        assertEquals(View.VISIBLE, login.usernameLoginLayout.getVisibility());
        // Back is consumed while the form is open, and it closes the form.
        assertTrue(press(login.usernameField, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, login.usernameLoginLayout.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A real down and up touch pair, rather than performClick, checks that the button also
        // opens the form through touch.
        login.usernameLoginButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        login.usernameLoginButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, login.usernameLoginLayout.getVisibility());

        // empty input shows the message, short input just resets; neither signs in
        login.submitButton.performClick();
        assertEquals(View.VISIBLE, login.errorText.getVisibility());
        login.usernameField.setText("abc");
        login.passwordField.setText("secret");
        // The error line is hidden on purpose, so the next check shows that short input leaves it
        // untouched.
        login.errorText.setVisibility(View.INVISIBLE);
        login.submitButton.performClick();
        assertEquals(View.INVISIBLE, login.errorText.getVisibility());
        assertTrue(login.submitButton.isEnabled());
        // The login type key is still unset, so its default of -1 shows that no sign-in was
        // started.
        assertEquals(-1, CacheUtil.getInt(PageIds.loginTypeKey, -1));
        // long enough, but too short once trimmed: a toast, and the button is ready again
        login.usernameField.setText("ab  ");
        login.submitButton.performClick();
        assertTrue(login.submitButton.isEnabled());
        assertEquals(-1, CacheUtil.getInt(PageIds.loginTypeKey, -1));

        // Six characters pass the length check. Login type 1 and the password are saved before the
        // request, and the account page shows once the server answers.
        login.usernameField.setText("viewer");
        login.submitButton.performClick();
        assertEquals(1, CacheUtil.getInt(PageIds.loginTypeKey, -1));
        assertEquals("secret", CacheUtil.getString(PageIds.passwordKey, ""));
        waitUntil(() -> app.userFragment.pager.getCurrentItem() == 1);
        assertEquals("viewer", text(app.userFragment.accountFragment.userNameView));
    }

    @Test
    public void eachResultCodeShowsItsError() throws Exception {
        SopCast app = start();
        UserLoginPage login = app.userFragment.loginFragment;
        login.deviceLoginButton.performClick(); // this device has no id: the server answers -2
        waitUntil(() -> text(login.errorText).equals("User name or password missing"));
        AppConfig.loginUrl = "http://127.0.0.1:18622/update.json"; // no sign-in answer: -1
        login.deviceLoginButton.performClick();
        waitUntil(() -> text(login.errorText).equals("Server error"));
        // Stores a result code and calls the handler directly, without any request. The pager
        // stays on the login page.
        CacheUtil.putInt(PageIds.loginResultKey, -10);
        login.handleLoginResult();
        assertEquals("Wrong user name or password", text(login.errorText));
        assertEquals(0, app.userFragment.pager.getCurrentItem());
    }

    @Test
    public void unreachableEntriesFailOverThenShowTheFailureDialog() throws Exception {
        // Both entries refuse connections, so the sign-in tries each one and then shows the
        // failure dialog.
        useEntries(unreachable(), unreachable());
        SopCast app = pressDeviceLogin();
        waitUntil(() -> SopCast.failureDialog.isShowing());
        // Once every entry has failed, the index and login URL return to the first entry, and the
        // submit button is usable again.
        assertEquals(0, UserLoginPage.currentIndex);
        assertEquals(new JSONObject(ConfigData.json).getJSONArray("0").getJSONArray(0).getString(0), AppConfig.loginUrl);
        assertTrue(app.userFragment.loginFragment.submitButton.isEnabled());
    }

    @Test
    public void theEntryThatAnsweredIsSavedAndSelectedAtTheNextStart() throws Exception {
        useEntries(unreachable(), SIGN_IN);
        SopCast app = pressDeviceLogin();
        waitUntil(() -> app.userFragment.pager.getCurrentItem() == 1);
        // Index 1 is the entry that answered, and the app saves it.
        assertEquals(1, UserLoginPage.currentIndex);

        // Clearing these statics imitates a new process. The next start restores the saved index,
        // the URL and the signed-in account without any press.
        UserLoginPage.currentIndex = 0; // a new process
        UserSession.authInfo = null;
        SopCast again = start();
        assertEquals(1, UserLoginPage.currentIndex);
        assertEquals(SIGN_IN, AppConfig.loginUrl);
        assertEquals("tv-0001", text(again.userFragment.accountFragment.userNameView));
    }

    @Test
    public void accountInfoShowsStatusAndTimeLeft() throws Exception {
        AccountFragment account = signIn().userFragment.accountFragment;
        // The offsets are added to the current time when each answer is built. For example, 3 days
        // plus 1 hour still counts as 3 whole days while the test runs, and 5 hours plus 1 minute
        // counts as 5 hours.
        long hour = 3600_000L;
        Object[][] cases = {
                // user_status, EndTime from now, service type: status, expiry notice
                {1, 3 * 24 * hour + hour, 0, "Enabled", "3 days left"},
                {1, 5 * hour + 60_000, 0, "Enabled", "5 hours left"},
                {-1, 2 * 24 * hour + hour, 1, "Registered", "Demo service"},
        };
        for (Object[] c : cases) {
            UserSession.authInfo = AuthInfo.from("{\"service\": {\"name\": \"s\", \"type\": " + c[2] + "}, \"user\": {\"user_name\": \"u\","
                    + " \"user_status\": " + c[0] + ", \"EndTime\": " + (System.currentTimeMillis() + (Long) c[1]) + "}}");
            // Re-reads UserSession.authInfo to refresh the fields on the page that is already
            // showing.
            account.onSignedIn();
            assertEquals(c[3], text(account.statusView));
            assertEquals(c[4], text(account.expireNoticeView));
            // Every case here gives white status text, unlike the red that the disabled account
            // gets.
            assertEquals(Color.WHITE, account.statusView.getCurrentTextColor());
        }
    }

    @Test
    public void optionButtonsSelectAndLoadTheirImageWhichOpensTheirPage() throws Exception {
        SopCast app = signIn();
        AccountFragment account = app.userFragment.accountFragment;
        // The registry keeps the option buttons in order, and the first one is selected when the
        // page opens.
        Button live = ButtonRegistry.buttons.get(0);
        Button films = ButtonRegistry.buttons.get(1);
        assertEquals("Live", text(live));
        assertTrue(live.isSelected());
        Drawable liveImage = account.optionImage.getDrawable();
        assertTrue(liveImage != null);
        // The image opens the page for the selected option's type: Live goes to the channel page,
        // and films go to the player page.
        account.optionImage.performClick(); // type 1
        assertEquals(PageIds.channelPage, app.viewPager.getCurrentItem());
        assertTrue(app.channelTab.isChecked());

        films.performClick();
        assertTrue(films.isSelected());
        assertFalse(live.isSelected());
        // Selecting another option loads a different drawable into the same image view.
        assertNotSame(liveImage, account.optionImage.getDrawable());
        account.optionImage.performClick(); // type 2
        assertEquals(PageIds.playerPage, app.viewPager.getCurrentItem());
        assertTrue(app.playerTab.isChecked());
    }

    @Test
    public void noticeShowsInItsPanel() throws Exception {
        AccountFragment account = signIn().userFragment.accountFragment;
        // The notice's title and content come from the configuration that the server served.
        assertEquals(View.VISIBLE, account.noticePanel.getVisibility());
        assertEquals("Notice", text((TextView) account.noticeTitlePanel.getChildAt(0)));
        assertEquals("Welcome to Next622", text((TextView) account.noticeContentPanel.getChildAt(0)));
    }

    @Test
    public void settingsShortcutOpensTheSettingsPage() throws Exception {
        SopCast app = signIn();
        // The shortcut is a static field, so it is reached without the fragment instance.
        AccountFragment.settingsShortcut.performClick();
        assertEquals(PageIds.settingsPage, app.viewPager.getCurrentItem());
        assertTrue(app.settingsTab.isChecked());
        assertTrue(app.settingFragment.playerLayout.hasFocus());
    }

    @Test
    public void logoutClearsTheSignInAndEndsTheProcess() throws Exception {
        SopCast app = signIn();
        AccountFragment account = app.userFragment.accountFragment;
        // Every permission is allowed except exit, so System.exit(0) becomes a SecurityException
        // carrying its status instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            account.logoutButton.performClick();
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally keeps the override from reaching later tests.
            System.setSecurityManager(null);
        }
        assertNull(UserSession.authInfo);
        // The login code is removed, so the lookup falls back to its own default.
        assertEquals(-65535, CacheUtil.getInt(PageIds.loginCodeKey, -65535));
        assertEquals("", CacheUtil.getString(PageIds.authCacheKey, ""));
        assertEquals(PageIds.loginPage, app.viewPager.getCurrentItem());
        assertEquals(0, app.userFragment.pager.getCurrentItem());
        assertEquals(View.GONE, account.logoutButton.getVisibility());
        assertEquals("0", UserLoginPage.readSavedFifth());
    }

    @Test
    public void keysMoveBetweenOptionsImageShortcutAndLogout() throws Exception {
        SopCast app = signIn();
        AccountFragment account = app.userFragment.accountFragment;
        Button live = ButtonRegistry.buttons.get(0);
        assertTrue(press(live, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(account.optionImage.hasFocus());
        assertTrue(press(account.optionImage, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(live.hasFocus());
        assertTrue(press(live, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(AccountFragment.settingsShortcut.hasFocus());
        assertTrue(press(account.optionImage, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(app.settingsTab.hasFocus());
        assertTrue(press(account.optionImage, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(account.optionImage.hasFocus());
        // a disabled account keeps the focus on logout; an enabled one moves to the shortcut
        assertTrue(press(account.logoutButton, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(account.logoutButton.hasFocus());
        // The account is marked enabled directly, so the same key moves the focus to the shortcut
        // instead.
        SopCast.userStatus = "1";
        assertTrue(press(account.logoutButton, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(AccountFragment.settingsShortcut.hasFocus());
    }

    @Test
    public void loginPageKeys() throws Exception {
        SopCast app = start();
        UserLoginPage login = app.userFragment.loginFragment;
        assertTrue(press(login.deviceLoginButton, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(app.userTab.hasFocus());
        // Up is consumed on the device button, which keeps the focus where it is.
        assertTrue(press(login.deviceLoginButton, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(login.deviceLoginButton.hasFocus());
    }
}
