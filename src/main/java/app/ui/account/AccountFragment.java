/*
 * Shows the signed-in account page. It inflates a layout and fills it with the user's name,
 * status, expiry and service details from UserSession.authInfo. It builds a row of option buttons
 * from the "3" array of the JSON in ConfigData.json. ButtonRegistry.buttons and buttonValues are
 * static lists that buildOptionButtons fills by index and onClick reads back by the same index.
 * The string flags imageLoaded, rightKeyClicked, leftKeyClicked and initFlag hold "0" or "1"
 * across calls. onKey moves D-pad focus between the option row, the option image, the settings
 * shortcut, the logout button and the activity's tabs. Static helpers reach the live instance
 * through getActiveFragment.
 */
package app.ui.account;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import app.Logger;
import app.data.SessionStore;
import app.data.ConfigData;
import app.data.AuthTask;
import app.data.UserSession;
import app.PageIds;
import app.ui.PlayerPanel;
import app.ui.SettingFragment;
import app.ui.ChannelPanel;
import app.AppConfig;
import app.util.CacheUtil;
import app.media.image.ImageLoader;
import app.ui.UserFragment;
import app.ui.BaseLoginPage;
import common.ui.buttons.ButtonRegistry;

import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.HttpParams;
import com.rmdigital.next622.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sopcast.android.SopApplication;
import org.sopcast.android.SopCast;

/**
 * Acts as its own click and key listener for the logout button, settings shortcut, option image
 * and every option button it builds.
 */
public class AccountFragment extends BaseLoginPage implements View.OnKeyListener, View.OnClickListener {
   public static LinearLayout settingsShortcut;
   public static TextView appNameView;
   public static LinearLayout roundPanel;
   /**
    * Tag of the first option button, recorded by selectFirstTab; onKey compares the focused view's
    * tag with it to detect a left press at the start of the row.
    */
   public static Object firstButtonTag;
   public static RelativeLayout backgroundLayout;
   /**
    * Second field of the selected option entry, chosen in onClick by matching index and handed to
    * ImageLoader.load by loadProviderImage.
    */
   public static String currentImageUrl;
   /**
    * loadProviderImage loads only while this is "0" and then sets it to "1", so later calls do
    * nothing.
    */
   public static String imageLoaded = "0";
   /**
    * Guards the right-key click on the last option so repeated right key-ups click it once; left
    * presses and other row key-ups reset it to "0".
    */
   public static String rightKeyClicked = "0";
   /**
    * Read in onClick: while it is "0", a user with status "0" still gets the provider image
    * loaded.
    */
   public static String initFlag = "0";
   /**
    * Guards the left-key click on the first option; the first left key-up clicks it, the second
    * moves focus to the settings tab.
    */
   public static String leftKeyClicked = "0";
   public LinearLayout LL;
   public LinearLayout buttonContainer;
   public ImageView optionImage;
   public Button selectedButton;
   public Button logoutButton;
   public TextView serviceNameView;
   public TextView resellerView;
   public TextView userNameView;
   public TextView statusView;
   public TextView expireTimeView;
   public TextView expireNoticeView;
   public TextView phoneView;
   public VideoView videoView;
   public TextView websiteView;
   public RelativeLayout servicePeriodPanel;
   public LinearLayout noticeTitlePanel;
   public LinearLayout noticeContentPanel;
   public ImageView providerIcon;
   public LinearLayout supOptionLayout;
   /**
    * Set by buildOptionButtons to the last button it creates. onKey reads it on a right press when
    * neither the logout button nor the option image has focus, so the buttons must be built before
    * that key arrives.
    */
   public Button lastOptionButton;
   public LinearLayout noticePanel;
   /**
    * Set by onSignedIn; refreshAccountInfo changes nothing until it is true.
    */
   public boolean userHasLoggedIn = false;

   /**
    * Builds request parameters from ConfigData.session and runs AuthTask on a new background
    * thread. It returns at once; no result comes back through this method.
    */
   public void startAuthRequest() {
      UserSession session = ConfigData.session;
      HttpParams params = UserSession.buildParams(session);
      new Thread(new AuthTask(session, params)).start();
   }

   /**
    * Needs at least one registered button. Clicking it runs onClick, which selects it and loads
    * its image; its tag is kept for the left-edge check in onKey.
    */
   public static void selectFirstTab() {
      Button firstButton = ButtonRegistry.buttons.get(0);
      firstButton.performClick();
      firstButtonTag = firstButton.getTag();
      getActiveFragment().selectedButton = firstButton;
   }

   @Override
   public void onSignedIn() {
      // The flag must be set before the refresh, because refreshAccountInfo returns early while it
      // is false.
      super.onSignedIn();
      this.userHasLoggedIn = true;
      Logger.log("");
      Logger.log("");
      this.refreshAccountInfo();
   }

   /**
    * Updates views only when both authInfo and its service are non-null. The user block is skipped
    * when user is null, but the service fields below are still shown.
    */
   public void refreshAccountInfo() {
      Logger.log("");
      Logger.log("");
      if (!this.userHasLoggedIn) {
         Logger.log("");
         Logger.log("");
      } else {
         if (UserSession.authInfo != null && UserSession.authInfo.service != null) {
            // Resets the colour first so that a red left from an earlier disabled state does not
            // stay when the status changes.
            this.statusView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.user_center_txt_color));
            if (UserSession.authInfo.user != null) {
               String userName = UserSession.authInfo.user.user_name;
               if (userName != null) {
                  userName = SopCast.formatUserName(userName);
                  this.userNameView.setText(userName);
               }

               // Stores the formatted name, or null when user_name is null.
               SopCast.currentUserName = userName;
               this.userNameView.setSelected(true);
               String status = this.getResources().getString(R.string.user_status_enabled);
               // Maps user_status to the shared code that onClick and onKey read: -1 gives "3"
               // (registered), 0 gives "0" (disabled, shown in red), and any other value gives "1"
               // (enabled).
               SopCast.userStatus = "1";
               if (UserSession.authInfo.user.user_status == -1) {
                  SopCast.userStatus = "3";
                  status = this.getResources().getString(R.string.user_status_registered);
               } else if (UserSession.authInfo.user.user_status == 0) {
                  SopCast.userStatus = "0";
                  status = this.getResources().getString(R.string.user_status_disabled);
                  this.statusView.setTextColor(Color.RED);
               }

               this.statusView.setText(status);
               // A positive EndTime is formatted as a millisecond timestamp; zero or a negative
               // value shows the no-limit text.
               if (UserSession.authInfo.user.EndTime > 0L) {
                  SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());
                  SopCast.expireDate = dateFormat.format(UserSession.authInfo.user.EndTime);
                  SimpleDateFormat displayFormat = new SimpleDateFormat("", Locale.getDefault());
                  this.expireTimeView.setText(displayFormat.format(UserSession.authInfo.user.EndTime));
                  // Counts whole hours left using the device clock plus CacheUtil.timeOffset, and
                  // long division truncates toward zero. For an end 90 hours ahead, hours is 90,
                  // days is 3 and remainingHours is 18. For an end 30 hours past, hours is -30,
                  // days is -1 and remainingHours is -6, and both are clamped to 0 below.
                  long hours = (UserSession.authInfo.user.EndTime - (System.currentTimeMillis() + CacheUtil.timeOffset)) / 3600L / 1000L;
                  int days = (int)(hours / 24L);
                  int remainingHours = (int)(hours % 24L);
                  if (days < 0) {
                     days = 0;
                  }

                  if (remainingHours < 0) {
                     remainingHours = 0;
                  }

                  // Less than one full day left shows the hours text, so 5 hours ahead gives days
                  // 0 and the text gets 5.
                  if (days == 0) {
                     this.expireNoticeView.setText(String.format(this.getString(R.string.service_expire_info_hours), remainingHours));
                  } else {
                     this.expireNoticeView.setText(String.format(this.getString(R.string.service_expire_info), days));
                  }
               } else {
                  this.expireTimeView.setText(this.getResources().getString(R.string.nolimit));
               }
            }

            // A service of type 1 replaces any expiry notice with the demo text and forces the
            // view visible.
            if (UserSession.authInfo.service.type == 1) {
               TextView noticeView = this.expireNoticeView;
               noticeView.setVisibility(View.VISIBLE);
               noticeView.setText(this.getResources().getString(R.string.demo_service));
            }

            // Each provider field is filled by under() with constant arguments, not with account
            // data; under() Base64-decodes its input twice.
            TextView textView = this.serviceNameView;
            textView.setVisibility(View.VISIBLE);
            textView.setText(under("", ""));
            textView = this.resellerView;
            textView.setVisibility(View.VISIBLE);
            textView.setText(under("", ""));
            textView = this.phoneView;
            textView.setVisibility(View.VISIBLE);
            textView.setText(under("", ""));
            textView = this.websiteView;
            textView.setVisibility(View.VISIBLE);
            textView.setText(under("", ""));
            this.providerIcon.setVisibility(View.VISIBLE);
         }
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflates without a parent; the fragment framework attaches the returned view.
      View view = inflater.inflate(R.layout.userviewpager_loginsuccess, null);
      this.logoutButton = (Button)view.findViewById(R.id.logout);
      this.logoutButton.setOnClickListener(this);
      this.logoutButton.setOnKeyListener(this);
      this.buttonContainer = (LinearLayout)view.findViewById(R.id.b_container);
      this.serviceNameView = (TextView)view.findViewById(R.id.service_name);
      // These static fields are reassigned on every inflate, so they point at the views of the
      // latest instance.
      appNameView = (TextView)view.findViewById(R.id.sawq);
      roundPanel = (LinearLayout)view.findViewById(R.id.stst);
      settingsShortcut = (LinearLayout)view.findViewById(R.id.hgog);
      settingsShortcut.setOnClickListener(this);
      settingsShortcut.setOnKeyListener(this);
      this.providerIcon = (ImageView)view.findViewById(R.id.provider_icon_up);
      this.videoView = (VideoView)view.findViewById(R.id.video_view2);
      this.optionImage = (ImageView)view.findViewById(R.id.stackimage);
      this.optionImage.setOnClickListener(this);
      this.optionImage.setOnKeyListener(this);
      this.resellerView = (TextView)view.findViewById(R.id.reseller);
      this.userNameView = (TextView)view.findViewById(R.id.username);
      this.statusView = (TextView)view.findViewById(R.id.user_status);
      this.expireTimeView = (TextView)view.findViewById(R.id.expire_time);
      this.expireNoticeView = (TextView)view.findViewById(R.id.expire_notice);
      this.phoneView = (TextView)view.findViewById(R.id.phone);
      this.websiteView = (TextView)view.findViewById(R.id.website);
      this.noticeTitlePanel = (LinearLayout)view.findViewById(R.id.mm1);
      this.noticeContentPanel = (LinearLayout)view.findViewById(R.id.mm2);
      this.noticePanel = (LinearLayout)view.findViewById(R.id.mm0);
      this.supOptionLayout = (LinearLayout)view.findViewById(R.id.supoption);
      backgroundLayout = (RelativeLayout)view.findViewById(R.id.hjbg);
      this.servicePeriodPanel = (RelativeLayout)view.findViewById(R.id.servie_period_panel);
      // AppConfig flags decide whether the service-period panel and the logout button appear at
      // all.
      if (!AppConfig.showServicePeriod) {
         this.servicePeriodPanel.setVisibility(View.GONE);
      }

      if (!AppConfig.allowLogout) {
         this.logoutButton.setVisibility(View.GONE);
         this.serviceNameView.setFocusable(true);
      }

      appNameView.setText(SopCast.appName);
      // The drawables held on SopCast are changed in place (corner radii, stroke) and wrapped
      // here, so every view using them shares one instance.
      roundPanel.setBackground(makeRoundDrawable(SopCast.roundPanelDrawable));
      settingsShortcut.setBackground(makeFocusDrawable(SopCast.settingsShortcutDrawable));
      this.logoutButton.setBackground(makeFocusDrawable(SopCast.logoutDrawable));
      SopCast.setBackgroundBitmap(SopApplication.instance.getApplicationContext(), SopCast.pageBackground, backgroundLayout);
      return view;
   }

   /**
    * Acts only when logout is allowed and the button exists, and changes visibility only when it
    * differs from the requested state. With allowLogout false the button stays hidden.
    */
   public void updateLogoutVisibility(boolean visible) {
      if (AppConfig.allowLogout && this.logoutButton != null && this.logoutButton.getVisibility() != View.VISIBLE && visible) {
         this.logoutButton.setVisibility(View.VISIBLE);
      } else if (AppConfig.allowLogout && this.logoutButton != null && this.logoutButton.getVisibility() == View.VISIBLE && !visible) {
         this.logoutButton.setVisibility(View.GONE);
      }

   }

   @Override
   public void onClick(View view) {
      // The option image, the shortcut and the logout button are matched by id. Any other clicked
      // view falls through and is treated as an option button.
      int id = view.getId();
      if (id == R.id.stackimage) {
         // Sends focus to a tab chosen by the third field of the selected option's entry.
         focusOptionByType(getSelectedOptionValue());
         return;
      }

      if (id == R.id.hgog) {
         // Switches the pager to the settings page, focuses its player layout and checks the
         // settings tab.
         SopCast.getInstance().viewPager.setCurrentItem(PageIds.settingsPage);
         SettingFragment.playerLayoutStatic.requestFocus();
         SopCast.getInstance().settingsTab.setChecked(true);
         return;
      }

      // Logout clears the network cache, the session manager, the static session objects and each
      // cached key, and then the whole cache. It also messages the main handler, shows the login
      // page and resets the login form and saved mode.
      if (id == R.id.logout) {
         // 清理缓存
         CacheManager.getInstance().clear();
         SopCast.sessionManager.reset();
         SessionStore.current = null;
         UserSession.authInfo = null;
         CacheUtil.remove(PageIds.userCacheKey);
         CacheUtil.remove(PageIds.authCacheKey);
         CacheUtil.remove(PageIds.serviceCacheKey);
         CacheUtil.remove(PageIds.configCacheKey);
         CacheUtil.remove(PageIds.channelCacheKey);
         CacheUtil.clear();
         SopCast cast = (SopCast)getActivity();
         SopCast.mainHandler.sendEmptyMessage(83);
         cast.viewPager.setCurrentItem(PageIds.loginPage);

         UserFragment userCenterFragment = SopCast.getUserFragment(cast);
         userCenterFragment.accountFragment.updateLogoutVisibility(false);
         userCenterFragment.pager.setCurrentItem(0);
         userCenterFragment.loginFragment.updateLayoutVisibility();
         userCenterFragment.loginFragment.passwordField.setText("");
         SopCast.setLoginMode(0);
         UserLoginPage.savePreference("", String.valueOf(0));

         // Ends the process, so the option-button handling below is never reached for logout.
         System.exit(0);
      }

      try {
            String config = ConfigData.json;
            // The "3" array holds a title row at index 0 and, at index 1, one array per option:
            // label, image value and type.
            JSONArray buttons = (new JSONObject(config)).getJSONArray("3");
            int count = buttons.getJSONArray(1).length();

            int selectedIndex = 0;

            // Deselects every registered button by index, which relies on registry index j
            // matching JSON entry j as buildOptionButtons added them. With tags A, B and C,
            // clicking B gives selectedIndex 1; if no tag matches, it stays 0.
            for(int j = 0; j < count; ++j) {
               String tagValue = buttons.getJSONArray(1).getJSONArray(j).getString(0);
               ButtonRegistry.buttons.get(j).setSelected(false);
               if (view.getTag().equals(tagValue)) {
                  selectedIndex = j;
               }
            }

            // Assumes the clicked view is a Button, since only option buttons reach this point.
            Button button = (Button)view;
            this.selectedButton = button;
            button.requestFocus();
            button.requestFocusFromTouch();
            button.setSelected(true);

            currentImageUrl = ButtonRegistry.buttonValues.get(selectedIndex);
            SopCast.applySelection(SopCast.getInstance());
            // Enabled users always request the image and hide sdw. Disabled users request it only
            // while initFlag is "0". Status "3" takes neither branch.
            if (SopCast.userStatus.equals("1")) {
               getActiveFragment().loadProviderImage();
                SopCast.getInstance().sdw.setVisibility(View.GONE);
            }

            if (SopCast.userStatus.equals("0")) {
               if (initFlag.equals("0")) {
                  getActiveFragment().loadProviderImage();
               }
                SopCast.getInstance().sdw.setVisibility(View.GONE);
            }
      } catch (JSONException e) {
         e.printStackTrace();
      }


   }


    // Key codes: 19 up, 20 down, 21 left, 22 right; action 0 down, 1 up
    @Override
    public boolean onKey(View currentView, int keyCode, KeyEvent event) {
        // Right key: focus on the logout button or the option image is consumed so it stays put.
        // On the last option, key-down is consumed and the first key-up clicks it; returning false
        // then leaves the key-up to default handling.
        if (keyCode == 22) {
            if (this.logoutButton.hasFocus()) {
                return true;
            } else if (this.optionImage.hasFocus()) {
                return true;
            } else if (this.lastOptionButton.hasFocus()) {
                // Any right press on the last option re-arms the left-edge click.
                leftKeyClicked = "0";
                if (event.getAction() == 1) {
                    if (rightKeyClicked.equals("0")) {
                        ((Button)currentView).performClick();
                        rightKeyClicked = "1";
                    }

                    return false;
                } else {
                    return true;
                }
            }
        }

        // Left key on the first option: the first key-up clicks it and, while it keeps focus,
        // moves focus to the settings tab. A second key-up skips the click and goes straight to
        // the settings tab.
        if (keyCode == 21) {
            if (this.buttonContainer.hasFocus() && currentView.getTag().equals(firstButtonTag)) {
                rightKeyClicked = "0";
                if (event.getAction() == 1) {
                    if (leftKeyClicked.equals("0")) {
                        Button button = (Button)currentView;
                        button.performClick();
                        leftKeyClicked = "1";
                        if (button.hasFocus()) {
                            if (event.getAction() == 1) {
                                RadioButton settingsTab = SopCast.getInstance().settingsTab;
                                settingsTab.requestFocus();
                                settingsTab.requestFocusFromTouch();
                                return true;
                            }

                            return true;
                        }

                        return false;
                    } else {
                        RadioButton settingsTab = SopCast.getInstance().settingsTab;
                        settingsTab.requestFocus();
                        settingsTab.requestFocusFromTouch();
                        return false;
                    }
                } else {
                    return true;
                }
            }

            // Left from the option image moves to the settings tab on key-up.
            if (this.optionImage.hasFocus()) {
                if (event.getAction() == 1) {
                    RadioButton settingsTab = SopCast.getInstance().settingsTab;
                    settingsTab.requestFocus();
                    settingsTab.requestFocusFromTouch();
                    return true;
                }

                return true;
            }

            // Left from the logout button moves to the settings shortcut unless the status is "0";
            // either way the key is consumed.
            if (this.logoutButton.hasFocus()) {
                if (!SopCast.userStatus.equals("0")) {
                    if (event.getAction() == 1) {
                        settingsShortcut.requestFocus();
                        settingsShortcut.requestFocusFromTouch();
                        return true;
                    }

                    return true;
                }

                return true;
            }

            // Left from the shortcut goes back to the selected option unless the status is "0".
            if (settingsShortcut.hasFocus()) {
                if (!SopCast.userStatus.equals("0")) {
                    if (event.getAction() == 1) {
                        this.selectedButton.requestFocus();
                        return true;
                    }

                    return true;
                }

                return true;
            }
        }

        // Down from the selected option records the focused view as selected and moves focus to
        // the option image.
        if (keyCode == 20) {
            if (this.selectedButton.hasFocus()) {
                if (event.getAction() == 1) {
                    this.selectedButton = (Button)currentView;
                    this.optionImage.requestFocus();
                    this.optionImage.requestFocusFromTouch();
                    return true;
                }

                return true;
            }

            // Down from the logout button or the shortcut returns to the selected option, except
            // for status "0".
            if (this.logoutButton.hasFocus()) {
                if (!SopCast.userStatus.equals("0")) {
                    if (event.getAction() == 1) {
                        this.selectedButton.requestFocus();
                        return true;
                    }

                    return true;
                }

                return true;
            }

            if (settingsShortcut.hasFocus()) {
                if (!SopCast.userStatus.equals("0")) {
                    if (event.getAction() == 1) {
                        this.selectedButton.requestFocus();
                        return true;
                    }

                    return true;
                }

                return true;
            }

            // Down on the option image is consumed, so focus does not leave it downward.
            if (this.optionImage.hasFocus()) {
                return true;
            }
        }

        // Up from the option row goes to the settings shortcut. Up on the logout button or the
        // shortcut is consumed. Up from the option image returns to the selected option.
        if (keyCode == 19) {
            if (this.buttonContainer.hasFocus()) {
                if (event.getAction() == 1) {
                    settingsShortcut.requestFocus();
                    settingsShortcut.requestFocusFromTouch();
                    return true;
                }

                return true;
            }

            if (this.logoutButton.hasFocus()) {
                return true;
            }

            if (settingsShortcut.hasFocus()) {
                return true;
            }

            if (this.optionImage.hasFocus()) {
                if (event.getAction() == 1) {
                    this.selectedButton.requestFocus();
                    return true;
                }

                return true;
            }
        }

        // Any other key-up while the row has focus clicks the view receiving it and resets both
        // edge flags. Moving along the row therefore selects each option as focus lands on it,
        // while returning false keeps default handling.
        if (event.getAction() == 1 && this.buttonContainer.hasFocus()) {
            rightKeyClicked = "0";
            leftKeyClicked = "0";
            ((Button)currentView).performClick();
        }

        return false;
    }


    /**
     * Concatenates the two parts before decoding, so the Base64 text may be split across both
     * arguments.
     */
    public static String under(String first, String second) {
      return decodeBase64Twice(first.concat(second));
   }

   /**
    * Decodes twice with the platform default charset. Invalid Base64 at either step makes
    * Base64.decode throw IllegalArgumentException.
    */
   public static String decodeBase64Twice(String encoded) {
      byte[] firstDecodedBytes = Base64.decode(encoded, Base64.DEFAULT);
      byte[] secondDecodedBytes = Base64.decode(new String(firstDecodedBytes), Base64.DEFAULT);
      return new String(secondDecodedBytes);
   }

    /**
     * Does nothing unless the first saved value is non-empty. parseInt throws
     * NumberFormatException if the fifth saved value is not an integer.
     */
    public static void loadSavedSettings() {
        String host = UserLoginPage.readSavedFirst();
        if (host != null && !"".equals(host)) {
            AppConfig.savedHost = UserLoginPage.readSavedFirst();
            AppConfig.savedUser = UserLoginPage.readSavedSecond();
            AppConfig.savedPassword = UserLoginPage.readSavedThird();
            AppConfig.savedToken = UserLoginPage.readSavedFourth();
            UserLoginPage.currentIndex = Integer.parseInt(UserLoginPage.readSavedFifth());
        }
    }

   /**
    * Turns the given drawable into a pill with a 3-pixel white stroke and uses it for both the
    * focused and selected states. StateListDrawable uses the first matching state, so the empty
    * catch-all transparent state must be added last.
    */
   public static StateListDrawable makeFocusDrawable(GradientDrawable backgroundDrawable) {
      StateListDrawable stateDrawable = new StateListDrawable();
      float radius = 200.0F;
      float[] cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
      backgroundDrawable.setCornerRadii(cornerRadii);
      backgroundDrawable.setStroke(3, Color.WHITE);
      stateDrawable.addState(new int[]{android.R.attr.state_focused}, backgroundDrawable);
      stateDrawable.addState(new int[]{android.R.attr.state_selected}, backgroundDrawable);
      GradientDrawable transparentDrawable = new GradientDrawable();
      transparentDrawable.setColor(Color.TRANSPARENT);
      transparentDrawable.setCornerRadii(cornerRadii);
      stateDrawable.addState(new int[0], transparentDrawable);
      return stateDrawable;
   }

   /**
    * Adds a title from the first string of entry 0, then one button per option in a non-focusable
    * horizontal scroll row. buttons and buttonValues get an insert at index i, so on an empty
    * registry index i matches JSON entry i, which onClick and getSelectedOptionValue rely on.
    */
   public static void buildOptionButtons(AccountFragment container, LinearLayout latestPanel) {
      Context context = container.getContext();

      try {
         String config = ConfigData.json;
         // -1 and -2 are match_parent and wrap_content.
         LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(-1, -2);
         LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(-2, -2);
         JSONArray options = (new JSONObject(config)).getJSONArray("3");
         int count = options.getJSONArray(1).length();
         LinearLayout buttonRow = new LinearLayout(context);
         HorizontalScrollView scrollView = new HorizontalScrollView(context);
         buttonRow.setFocusable(false);
         buttonRow.setFocusableInTouchMode(false);
         buttonRow.setClickable(false);
         latestPanel.setClickable(false);
         TextView titleView = new TextView(context);
         titleView.setText(options.getJSONArray(0).getString(0));
         titleView.setTextColor(Color.WHITE);
         titleView.setTextSize(2, 15.0F);
         latestPanel.addView(titleView, wrapParams);

         for(int i = 0; i < count; ++i) {
            String label = options.getJSONArray(1).getJSONArray(i).getString(0);
            ButtonRegistry.buttonValues.add(i, options.getJSONArray(1).getJSONArray(i).getString(1));
            Button optionButton = new Button(context, null, android.R.attr.insetBottom);
            optionButton.setText(label);
            optionButton.setTag(label);
            // Each button gets its own StateListDrawable, but all of them wrap the one shared
            // SopCast.optionDrawable.
            optionButton.setBackground(makeThreeStateDrawable(SopCast.optionDrawable));
            optionButton.setPadding(32, 8, 32, 8);
            optionButton.setTextColor(Color.WHITE);
            optionButton.setTextSize(2, 15.0F);
            wrapParams.setMarginEnd(8);
            optionButton.setFocusable(true);
            optionButton.setClickable(true);
            // Listeners go to the fragment held by the user fragment, not to the container
            // argument.
            AccountFragment activeFragment = getActiveFragment();
            optionButton.setOnClickListener(activeFragment);
            optionButton.setOnKeyListener(activeFragment);
            // the last button created stays as the right-key target
            if (i != count) {
               activeFragment.lastOptionButton = optionButton;
            }

            buttonRow.addView(optionButton, wrapParams);
            ButtonRegistry.buttons.add(i, optionButton);
         }

         // The scroll view and the row are not focusable, so D-pad focus lands directly on the
         // buttons.
         scrollView.setFocusable(false);
         scrollView.setFocusableInTouchMode(false);
         scrollView.setHorizontalScrollBarEnabled(false);
         scrollView.setClickable(false);
         scrollView.addView(buttonRow, fillParams);
         latestPanel.addView(scrollView, fillParams);
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }


   /**
    * A single catch-all state, so the panel looks the same whether focused or not.
    */
   public static StateListDrawable makeRoundDrawable(GradientDrawable drawable) {
      StateListDrawable stateDrawable = new StateListDrawable();
      float radius = 200.0F;
      float[] cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
      drawable.setCornerRadii(cornerRadii);
      stateDrawable.addState(new int[0], drawable);
      return stateDrawable;
   }

   /**
    * The first match wins: focused shows the given drawable, selected or checked shows gray, and
    * neither focused nor selected shows black with a dark gray stroke. A button that is both
    * focused and selected therefore shows the focused look.
    */
   public static StateListDrawable makeThreeStateDrawable(GradientDrawable drawable) {
      StateListDrawable stateDrawable = new StateListDrawable();
      float radius = 200.0F;
      float[] cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
      drawable.setCornerRadii(cornerRadii);
      stateDrawable.addState(new int[]{android.R.attr.state_focused}, drawable);
      GradientDrawable transparentDrawable = new GradientDrawable();
      transparentDrawable.setColor(Color.GRAY);
      transparentDrawable.setCornerRadii(cornerRadii);
      stateDrawable.addState(new int[]{android.R.attr.state_selected}, transparentDrawable);
      stateDrawable.addState(new int[]{android.R.attr.state_checked}, transparentDrawable);
      GradientDrawable idleDrawable = new GradientDrawable();
      idleDrawable.setColor(Color.BLACK);
      idleDrawable.setCornerRadii(cornerRadii);
      idleDrawable.setStroke(3, Color.DKGRAY);
      stateDrawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected}, idleDrawable);
      return stateDrawable;
   }

   /**
    * Reads the notice title from [0][0] and the text from [1][0] of the "2" array. Views are added
    * and the notice panel is shown only when the text is non-empty. Any exception is printed and
    * nothing is added.
    */
   public static void addNoticeViews(Context context, String service, LinearLayout titleView, LinearLayout contentView) {
       try {
           JSONArray notice = (new JSONObject(service)).getJSONArray("2");
           String title = notice.getJSONArray(0).getString(0);
           String content = notice.getJSONArray(1).getString(0);
           LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
           TextView titleTextView = new TextView(context);
           titleTextView.setTextSize(2, 10.0F);
           titleTextView.setTypeface(titleTextView.getTypeface(), 1);
           titleTextView.setTextColor(Color.YELLOW);
           titleTextView.setLayoutParams(params);
           titleTextView.setMaxLines(2);
           titleTextView.setGravity(17);

           TextView noticeTextView = new TextView(context);
           noticeTextView.setTextSize(2, 13.0F);
           noticeTextView.setTypeface(noticeTextView.getTypeface(), 1);
           noticeTextView.setTextColor(Color.WHITE);
           noticeTextView.setLayoutParams(params);
           noticeTextView.setMaxLines(1);
           noticeTextView.setSingleLine(true);
           noticeTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
           noticeTextView.setMarqueeRepeatLimit(-1);
           noticeTextView.setHorizontallyScrolling(true);
           noticeTextView.setFreezesText(true);
           // A marquee only scrolls while its TextView is selected or focused, so it is selected
           // up front.
           noticeTextView.setSelected(true);
           noticeTextView.setMaxWidth(500);
           noticeTextView.setGravity(17);

           if (!content.equals("")) {
               titleTextView.setText(title);
               titleView.addView(titleTextView, params);
               noticeTextView.setText(content);
               contentView.addView(noticeTextView, params);
               getActiveFragment().noticePanel.setVisibility(View.VISIBLE);
           }
       } catch (Exception e) {
           System.out.println(e);
       }

   }

   /**
    * Follows the activity to its user fragment; the result may be a different instance from the
    * one a static caller started from.
    */
   public static AccountFragment getActiveFragment() {
      return SopCast.getUserFragment(SopCast.getInstance()).accountFragment;
   }

   /**
    * Returns the type (third field) of the entry whose label equals the selected button's tag. For
    * entries labelled A:0 and B:2 with B selected, it returns 2. It returns 0 on no match or on
    * any exception, including a null selectedButton.
    */
   public static int getSelectedOptionValue() {
      try {
         String config = ConfigData.json;
         JSONArray buttons = (new JSONObject(config)).getJSONArray("3");
         int count = buttons.getJSONArray(1).length();

         for(int j = 0; j < count; ++j) {
            String tagValue = buttons.getJSONArray(1).getJSONArray(j).getString(0);
            if (tagValue.equals(getActiveFragment().selectedButton.getTag())) {
               return buttons.getJSONArray(1).getJSONArray(j).getInt(2);
            }
         }
      } catch (Exception e) {
         System.out.println(e);
      }

      return 0;
   }

   /**
    * Type 1 focuses and checks the channel tab and its list, type 2 the player tab and its list; 0
    * or any other value changes nothing.
    */
   public static void focusOptionByType(int optionType) {
      SopCast cast = SopCast.getInstance();
      if (optionType != 0) {
         if (optionType == 1) {
            RadioButton channelTab = cast.channelTab;
            channelTab.requestFocus();
            channelTab.setChecked(true);
            ChannelPanel.listView.requestFocusFromTouch();
         }

         if (optionType == 2) {
            RadioButton playerTab = cast.playerTab;
            playerTab.requestFocus();
            playerTab.setChecked(true);
            PlayerPanel.listView.requestFocusFromTouch();
         }
      }

   }

   /**
    * Loads at most once while imageLoaded is "0". ImageLoader.load runs on the calling thread,
    * which is the UI thread when called from onClick.
    */
   public void loadProviderImage() {
      if (imageLoaded.equals("0")) {
         imageLoaded = "1";
         this.optionImage.setImageBitmap(ImageLoader.load(currentImageUrl));
      }
   }
}
