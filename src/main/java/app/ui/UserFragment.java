/*
 * Hosts a pager with a login page and an account page, and opens on the account page when the
 * stored login code is 0 or -12, otherwise on the login page. Both pages are recreated on every
 * onCreateView and inserted at the positions given by PageIds.pageIndexes.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.PageIds;
import app.adapter.PagesAdapter;
import app.ui.account.UserLoginPage;
import app.ui.account.AccountFragment;
import app.util.CacheUtil;

import com.rmdigital.next622.R;

import java.util.ArrayList;
import java.util.List;

import org.sopcast.android.view.MyViewPager;

public class UserFragment extends BaseLoginPage implements View.OnTouchListener {
  public static final String TAG = "BSUserFra";

  public MyViewPager pager;
  public PagesAdapter pagerAdapter;
  public List<Fragment> pages;

  public UserLoginPage loginFragment;
  public AccountFragment accountFragment;

  @Override
  public void A() {
    super.A();
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_user, null);
    pager = (MyViewPager) view.findViewById(R.id.page_login);

    loginFragment = new UserLoginPage();
    accountFragment = new AccountFragment();

    pages = new ArrayList<>();
    // List.add(index, element) needs an index within 0..size, so pageIndexes[0] must be 0 and
    // pageIndexes[1] must be 0 or 1 for these inserts to succeed.
    pages.add(PageIds.pageIndexes[0], loginFragment);
    pages.add(PageIds.pageIndexes[1], accountFragment);

    pagerAdapter = new PagesAdapter(getChildFragmentManager(), pages);
    pager.setAdapter(pagerAdapter);

    // Keeps both pages' views alive when switching between them.
    pager.setOffscreenPageLimit(2);

    Log.d(TAG, "onCreateView login code "+ CacheUtil.getInt(PageIds.loginCodeKey,
            -65535));
    // -65535 is only the fallback when no code is stored, so an unset code opens the login page.
    if (CacheUtil.getInt(PageIds.loginCodeKey,
            -65535) == 0 || CacheUtil.getInt(PageIds.loginCodeKey,
            -65535) == -12) {
      pager.setCurrentItem(PageIds.pageIndexes[1]);
    } else {
      pager.setCurrentItem(PageIds.pageIndexes[0]);
    }
    return view;
  }

  /**
   * Returns true for every event, consuming all touches on any view this listener is set on.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return true;
  }
}
