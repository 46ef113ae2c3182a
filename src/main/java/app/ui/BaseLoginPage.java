package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

/** A page of the app: SopCast tells it when it is shown. */
public class BaseLoginPage extends Fragment implements View.OnKeyListener {

    @Override
    public void onResume() {
        super.onResume();
        onReady();
    }

    public void A() {
    }

    public void C() {
    }

    public void D() {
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
