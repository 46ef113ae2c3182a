/*
 * Main activity: it builds shared drawables and the failure dialog, restores a saved sign-in and
 * wires the side-menu tabs to a four-page ViewPager. Its main-thread handler drives sign-in.
 * Messages 9 and 13 build a device or account session and start the request, and message 10 reacts
 * to the stored result. Once the pages have views, it selects the server entry, shows the account
 * page if signed in and starts the update check.
 */
package org.sopcast.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.AppConfig;
import app.PageIds;
import app.adapter.PagesAdapter;
import app.data.ConfigData;
import app.data.SessionStore;
import app.data.UpdateManager;
import app.data.UserSession;
import app.ui.BaseLoginPage;
import app.ui.ChannelPanel;
import app.ui.PlayerPanel;
import app.ui.SettingFragment;
import app.ui.UserFragment;
import app.ui.account.AccountFragment;
import app.ui.account.UserLoginPage;
import app.util.CacheUtil;
import app.widget.dialog.MessageDialogBuilder;

import com.rmdigital.next622.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sopcast.android.beans.AuthInfo;
import org.sopcast.android.view.MyViewPager;

/** The start: a side menu of four tabs beside a pager of the channel, player, settings and user pages. */
public class SopCast extends FragmentActivity implements Handler.Callback, RadioGroup.OnCheckedChangeListener {
    public static final String TAG = "SopCast";
    /**
     * Handler message codes: 9 starts a device sign-in, 13 an account sign-in, and AuthTask sends
     * 10 once its result code is stored.
     */
    public static final int MSG_DEVICE_LOGIN = 9;
    public static final int MSG_ACCOUNT_LOGIN = 13;
    public static final int MSG_LOGIN_RESULT = 10;

    public static SopCast instance;
    /**
     * Created in onCreate; AuthTask and UpdateManager send to it from other threads.
     */
    public static Handler mainHandler;
    public static DiskCache cache;
    public static SessionStore sessionManager = new SessionStore();
    public static Dialog failureDialog;
    public static String currentUserName;
    public static String userStatus = "";
    public static String expireDate;
    public static String appName = "";
    public static String dd = "0";
    public static Bitmap pageBackground, panelBackground, menuBackground;
    public static GradientDrawable tabDrawable, optionDrawable, roundPanelDrawable, logoutDrawable,
            submitFocusedDrawable, submitDrawable, settingsShortcutDrawable, playerRowDrawable, updateRowDrawable;
    public static LinearLayout sideMenuLayout;
    public static View JJ, sdw;

    public RadioGroup sideMenu;
    public RadioButton channelTab, playerTab, settingsTab, userTab;
    public MyViewPager viewPager;
    public List<Fragment> pages;
    public SettingFragment settingFragment = new SettingFragment();
    public UserFragment userFragment = new UserFragment();
    /**
     * Makes sure the account option buttons and notices are built only once for this activity
     * instance.
     */
    private boolean accountBuilt;

    /** Values kept in a file, each with the time it expires. */
    public static class DiskCache {
        private final File file;
        private final HashMap<String, Object[]> entries = new HashMap<>();

        public DiskCache(File file) {
            this.file = file;
        }

        public void put(String key, Serializable value, int seconds) {
            // Stores an absolute expiry in milliseconds; 1000L makes the product a long, so
            // 3,000,000 seconds gives 3,000,000,000 instead of overflowing int.
            entries.put(key, new Object[]{value, System.currentTimeMillis() + seconds * 1000L});
        }

        public void save() {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                // Writes the whole map at once; expiries are not checked when saving.
                out.writeObject(entries);
            } catch (IOException e) {
                Log.w(TAG, "cache not saved: " + e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // This activity's handleMessage receives every message; it must exist before the pages or
        // AuthTask send anything.
        mainHandler = new Handler(Looper.getMainLooper(), this);
        // Disk cache file named history inside the app's cache directory.
        cache = new DiskCache(new File(getCacheDir(), "history"));
        appName = getString(R.string.app_name);
        pageBackground = BitmapFactory.decodeResource(getResources(), R.drawable.page_bg);
        panelBackground = BitmapFactory.decodeResource(getResources(), R.drawable.panel_bg);
        menuBackground = BitmapFactory.decodeResource(getResources(), R.drawable.menu_bg);
        // Solid-colour drawables shared with other pages, created once per activity start.
        tabDrawable = solid(Color.BLUE);
        optionDrawable = solid(Color.BLUE);
        roundPanelDrawable = solid(Color.DKGRAY);
        logoutDrawable = solid(Color.RED);
        submitFocusedDrawable = solid(Color.BLUE);
        submitDrawable = solid(Color.DKGRAY);
        settingsShortcutDrawable = solid(Color.BLUE);
        playerRowDrawable = solid(Color.BLUE);
        updateRowDrawable = solid(Color.BLUE);
        setContentView(R.layout.activity_main);
        sideMenuLayout = findViewById(R.id.po);
        JJ = findViewById(R.id.jj);
        sdw = findViewById(R.id.sdw);
        sideMenu = findViewById(R.id.side_menu);
        channelTab = findViewById(R.id.tab_channel);
        playerTab = findViewById(R.id.tab_player);
        settingsTab = findViewById(R.id.tab_settings);
        userTab = findViewById(R.id.tab_user);

        // Made once and kept static for reuse; its only button dismisses it.
        MessageDialogBuilder failure = new MessageDialogBuilder(this);
        failure.message = getString(R.string.server_err);
        failure.positiveText = getString(R.string.close);
        failure.positiveListener = (dialog, which) -> dialog.dismiss();
        failureDialog = failure.create();

        AccountFragment.loadSavedSettings();
        String auth = CacheUtil.getString(PageIds.authCacheKey, null);
        // Cached auth is restored only when the stored code means signed in, 0 or -12.
        if (auth != null && signedIn()) {
            UserSession.authInfo = AuthInfo.from(auth);
        }
        pages = Arrays.asList(new ChannelPanel(), new PlayerPanel(), settingFragment, userFragment);
        viewPager = findViewById(R.id.view_pager);
        // With four pages this keeps the other three alive, so every page holds its view for the
        // posted work below and for handler messages.
        viewPager.setOffscreenPageLimit(pages.size() - 1);
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager(), pages));
        sideMenu.setOnCheckedChangeListener(this);
        // The listener is attached first, so this check already moves the pager to page 0 and
        // calls ChannelPanel.onShow.
        channelTab.setChecked(true);
        // Assigned before the posted block, which starts it.
        settingFragment.settingsModel = new UpdateManager(settingFragment);
        // runs once the pages have their views: the login page's own view selects entry 0 when it is made
        viewPager.post(() -> {
            selectEntry(UserLoginPage.currentIndex);
            if (UserSession.authInfo != null) {
                // True when onCreate restored a saved auth, so a saved sign-in opens on the
                // account page.
                showAccount();
            }
            settingFragment.settingsModel.start();
        });
    }

    private static GradientDrawable solid(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        return drawable;
    }

    private static boolean signedIn() {
        // The default is neither 0 nor -12, so a code never stored counts as signed out, as do
        // AuthTask's -11 and -1.
        int code = CacheUtil.getInt(PageIds.loginCodeKey, -65535);
        return code == 0 || code == -12;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked tab's position among the group's children is the page number: the fourth tab
        // gives 3, whose onShow goes to the login page.
        int page = group.indexOfChild(group.findViewById(checkedId));
        viewPager.setCurrentItem(page);
        (page == PageIds.loginPage ? userFragment.loginFragment : (BaseLoginPage) pages.get(page)).onShow();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_DEVICE_LOGIN || msg.what == MSG_ACCOUNT_LOGIN) {
            // Both kinds send the Android ID as device id; the device kind sends an empty user and
            // password, and the account kind sends the saved username and password.
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            ConfigData.session = msg.what == MSG_DEVICE_LOGIN ? new UserSession(0, "", "", deviceId)
                    : new UserSession(1, CacheUtil.getString(PageIds.usernameKey, ""),
                            CacheUtil.getString(PageIds.passwordKey, ""), deviceId);
            userFragment.accountFragment.startAuthRequest();
        } else if (msg.what == MSG_LOGIN_RESULT) {
            // Runs for every result; the saves and the account page follow only for 0 or -12.
            userFragment.loginFragment.handleLoginResult();
            if (signedIn()) {
                UserLoginPage.saveFirstSetting();
                UserLoginPage.saveSecondSetting();
                UserLoginPage.saveThirdSetting();
                UserLoginPage.saveFourthSetting();
                UserLoginPage.savePageIndex();
                showAccount();
            }
        }
        // Every message is reported as handled, including unknown codes.
        return true;
    }

    /** Shows the account page, with its option buttons and notices made the first time. */
    void showAccount() {
        AccountFragment account = userFragment.accountFragment;
        // pageIndexes[1] is 1, and the user fragment's pager moves there.
        userFragment.pager.setCurrentItem(PageIds.pageIndexes[1]);
        if (!accountBuilt) {
            accountBuilt = true;
            AccountFragment.buildOptionButtons(account, account.buttonContainer);
            AccountFragment.addNoticeViews(this, ConfigData.json, account.noticeTitlePanel, account.noticeContentPanel);
        }
        // Runs on every call, after the first-time build.
        account.onSignedIn();
        AccountFragment.selectFirstTab();
    }

    public static SopCast getInstance() {
        return instance;
    }

    public static UserFragment getUserFragment(SopCast cast) {
        return cast.userFragment;
    }

    public static void setBackgroundBitmap(Context context, Bitmap bitmap, View view) {
        // Built with the context's resources so the bitmap's density is taken into account.
        view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
    }

    public static void applyPlayer() {
        // Reads the player saved under SP_PLAYER, falling back to AppConfig.defaultPlayer when
        // none is stored.
        PlayerPanel.player = CacheUtil.getInt("SP_PLAYER", AppConfig.defaultPlayer);
    }

    public static void showToast(int resId) {
        // Uses the activity instance, so it works only after onCreate has set it.
        Toast.makeText(instance, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text, int duration) {
        Toast.makeText(instance, text, duration).show();
    }

    public static String formatUserName(String name) {
        // Removes every occurrence of the suffix: with suffix "@tv", "bob@tv" becomes "bob".
        return name.replace(AppConfig.usernameSuffix, "");
    }

    /** Lets the next option image load. */
    public static void applySelection(SopCast cast) {
        AccountFragment.imageLoaded = "0";
    }

    public static void setLoginMode(int index) {
        UserLoginPage.currentIndex = index;
    }

    /** Makes entry i of config "0" the server entry in use. */
    public static void selectEntry(int i) {
        try {
            // Config "0" is an array of four-string arrays; for {"0":[["u","s","x","f"]]},
            // selectEntry(0) sets loginUrl to "u" and usernameSuffix to "x".
            JSONArray entry = new JSONObject(ConfigData.json).getJSONArray("0").getJSONArray(i);
            AppConfig.loginUrl = entry.getString(0);
            AppConfig.secondConfigValue = entry.getString(1);
            AppConfig.usernameSuffix = entry.getString(2);
            AppConfig.fourthConfigValue = entry.getString(3);
        } catch (JSONException e) {
            // A missing array, entry or field ends in IllegalStateException; fields already set
            // before the failure stay changed.
            throw new IllegalStateException("config.json has no server entry " + i, e);
        }
    }

    /** Signs in again, with the session under way, at the entry now selected. */
    public static void retryLogin(UserLoginPage page) {
        // Goes through the current activity's account fragment, so SopCast must already be
        // created.
        getUserFragment(instance).accountFragment.startAuthRequest();
    }
}
