/*
 * Starts SopCast against the local server and prints the visible texts of the update dialog, of
 * each tab's page, and then of the login and account pages after a device login. It checks
 * nothing; the output is for reading.
 */
package org.sopcast.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The README's start: SopCast with the provider's stand-in, printing what each page shows. */
public class StartApp extends AppTestBase {
    @Test
    public void run() throws Exception {
        SopCast app = start();
        // The update dialog opens by itself at start, so it is printed and dismissed before the
        // tabs are walked.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        System.out.println("== Dialog:" + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tv-0001");
        for (RadioButton tab : new RadioButton[]{app.channelTab, app.playerTab, app.settingsTab, app.userTab}) {
            tab.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The user tab's page is a nested pager, so its login fragment's view is printed
            // instead of the outer page.
            View page = tab == app.userTab ? app.userFragment.loginFragment.getView()
                    : app.pages.get(app.viewPager.getCurrentItem()).getView();
            System.out.println("== " + tab.getText() + " page:" + texts(page));
        }
        System.out.println("-- Device login pressed");
        app.userFragment.loginFragment.deviceLoginButton.performClick();
        waitUntil(() -> app.userFragment.pager.getCurrentItem() == 1);
        System.out.println("== Login page:" + texts(app.userFragment.loginFragment.getView()));
        System.out.println("== Account page:" + texts(app.userFragment.accountFragment.getView()));
    }

    /**
     * Walks the view tree depth first, skipping views that are not visible along with their
     * children. Each TextView, Button included, adds " [text]" unless its text is empty. For
     * example, a visible "A" beside a gone "B" gives " [A]".
     */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : " [" + text + "]";
        }
        StringBuilder out = new StringBuilder();
        // The instanceof test in the condition makes a view that is not a group contribute
        // nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
