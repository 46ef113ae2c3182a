/*
 * Checks that SopCast starts, that each tab selects the page with its own index, and that the user
 * tab opens its login page with the device login button focused.
 */
package org.sopcast.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import org.junit.Test;

public class SopCastTest extends AppTestBase {
    @Test
    public void startsAndEachTabShowsItsPage() {
        SopCast app = start();
        RadioButton[] tabs = {app.channelTab, app.playerTab, app.settingsTab, app.userTab};
        for (int page = 0; page < tabs.length; page++) {
            tabs[page].performClick();
            assertEquals(page, app.viewPager.getCurrentItem());
            // The page's view must have the pager as its parent, which shows that the fragment is
            // attached.
            assertSame(app.viewPager, app.pages.get(page).getView().getParent());
        }
        // the user tab opens its login page, ready for the device login
        assertSame(app.userFragment.pager, app.userFragment.loginFragment.getView().getParent());
        assertTrue(app.userFragment.loginFragment.deviceLoginButton.hasFocus());
    }
}
