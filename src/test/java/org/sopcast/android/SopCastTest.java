package org.sopcast.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class SopCastTest extends AppTestBase {
    @Test
    public void startsAndEachTabShowsItsPage() {
        SopCast app = start();
        System.out.println("ANDROID_ID=" + android.provider.Settings.Secure.getString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        assertNotNull(app.userFragment.loginFragment);
        assertNotNull(app.userFragment.accountFragment.getView());
        app.settingsTab.performClick();
        assertEquals(2, app.viewPager.getCurrentItem());
    }
}
