/*
 * A Robolectric base class for the app tests. Before each test it resets the static state that the
 * app keeps across starts and binds a ProviderServer on port 18622. After each test it releases
 * the server. Helpers start SopCast, sign in with a fixed device id, press keys and wait for
 * background work by running the main looper between short sleeps.
 */
package org.sopcast.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.data.HistoryStore;
import app.data.UpdateManager;
import app.data.UserSession;
import app.ui.account.AccountFragment;
import app.ui.account.UserLoginPage;
import app.util.LruList;

import java.io.File;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import provider.ProviderServer;

/** Starts the provider's stand-in on the port that config.json names, and SopCast as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ProviderServer server;

    @Before
    public void startServer() throws Exception {
        // a new process would start with these
        HistoryStore.liveHistory = new LruList<>(100);
        HistoryStore.vodHistory = new LruList<>(1000);
        UpdateManager.updateInfo = null;
        UserSession.authInfo = null;
        UserLoginPage.currentIndex = 0;
        AccountFragment.imageLoaded = "0";
        SopCast.userStatus = "";
        // Serves the files under stubs/files. It must be stopped before another server can bind
        // the same port.
        server = new ProviderServer(18622, new File("stubs/files"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SopCast start() {
        // Outside touch mode, requestFocus succeeds on views that are focusable only by key, which
        // press() relies on.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV is worked with keys
        SopCast app = Robolectric.buildActivity(SopCast.class).setup().get();
        // Runs the work that the activity posted while starting, so the pages are filled before
        // the test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /** Starts SopCast on a device with an id, and presses the device login button. */
    protected SopCast pressDeviceLogin() {
        SopCast app = start();
        // The id is set after start but before the press, so the login reads it when the button is
        // pressed.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tv-0001");
        app.userFragment.loginFragment.deviceLoginButton.performClick();
        return app;
    }

    /** Signs in with the device id; the account page shows once the server has answered. */
    protected SopCast signIn() throws InterruptedException {
        SopCast app = pressDeviceLogin();
        waitUntil(() -> app.userFragment.pager.getCurrentItem() == 1);
        return app;
    }

    protected static String text(TextView view) {
        return view.getText().toString();
    }

    /** Focuses view, then presses and releases a key there; what the press returned. */
    protected static boolean press(View view, int keyCode) {
        assertTrue(view.requestFocus());
        // The down event's result is returned, since key handlers decide there whether they
        // consume the key.
        boolean handled = view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return handled;
    }

    /** Runs the main looper until condition holds, while background threads do their work. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 250 rounds of 20 ms, about five seconds. The final assert then
        // fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
