/*
 * On touch release, reveals the account form and then lets the page update its other layouts.
 */
package app.ui.account;

import android.view.MotionEvent;
import android.view.View;

/** Opens the account login form when the account login button is touched. */
public class LoginTouchListener implements View.OnTouchListener {
    public final UserLoginPage page;

    public LoginTouchListener(UserLoginPage page) {
        this.page = page;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            UserLoginPage.getUsernameLoginLayout(page).setVisibility(View.VISIBLE);
            page.updateLayoutVisibility();
        }
        // false leaves the touch unconsumed, so the view's own click handling still runs.
        return false;
    }
}
