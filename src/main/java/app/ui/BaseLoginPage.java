package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/** A page of the app: its view comes from a(), and SopCast tells it when it is shown. */
public class BaseLoginPage extends Fragment implements View.OnKeyListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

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

    public Context k() {
        return getContext();
    }

    public FragmentActivity g() {
        return getActivity();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public Resources r() {
        return getResources();
    }

    public FragmentManager j() {
        return getChildFragmentManager();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public String getLocalizedString(int resId) {
        return getString(resId);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
