/*
 * Base fragment whose hooks subclasses override; here every hook is empty and key events are never
 * consumed.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

/** A page of the app: SopCast tells it when it is shown. */
public class BaseLoginPage extends Fragment implements View.OnKeyListener {

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so onReady may fire many times for one page.
        onReady();
    }

    public void A() {
    }

    public void C() {
    }

    /** Called when a sign-in is answered 0 or -12, and at start when a saved one is restored. */
    public void onSignedIn() {
    }

    public void onShow() {
    }

    public void onReady() {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
