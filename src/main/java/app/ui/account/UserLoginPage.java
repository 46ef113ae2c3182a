/*
 * Runs a username and password login screen inside a SopCast host activity. onCreateView inflates
 * the layout, registers this object as the click and key listener for the buttons and text fields,
 * loads four AppConfig values from the first entry of ConfigData.json, restores the cached
 * username and styles the submit button and host tabs. updateLayoutVisibility switches between a
 * chooser (icon, device button, username button) and the username form, but only after onReady has
 * set resumed. Submitting validates the input, caches the credentials through CacheUtil and posts
 * a message to SopCast.mainHandler. handleLoginResult turns a cached result code into an error
 * message, or for -11 steps the static currentIndex through the configured entries.
 */
package app.ui.account;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppConfig;
import app.Logger;
import app.PageIds;
import app.data.ConfigData;
import app.ui.BaseLoginPage;
import app.util.CacheUtil;
import com.rmdigital.next622.R;
import common.text.StringConcat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sopcast.android.SopApplication;
import org.sopcast.android.SopCast;

public class UserLoginPage extends BaseLoginPage implements View.OnClickListener, View.OnKeyListener {
    /**
     * Assigned once, by the static initializer at the end of the class.
     */
    public static final String tag;
    /**
     * These static layout fields are reassigned in every onCreateView, so they refer to the views
     * of the most recently created instance.
     */
    public static RelativeLayout topLayout;
    public static LinearLayout bottomLayout;
    public ImageView userIcon;
    public Button deviceLoginButton, usernameLoginButton;
    public EditText usernameField, passwordField;
    public RelativeLayout usernameLoginLayout;
    public static RelativeLayout loginFormLayout;
    public Button submitButton;
    /**
     * A static alias of the latest instance's submitButton; onCreateView sets it and then gives it
     * the rounded state background.
     */
    public static Button sharedSubmitButton;

    public String username;
    public String password;
    public TextView errorText;
    /**
     * Until onReady sets this, updateLayoutVisibility returns before it touches any view.
     */
    public boolean resumed = false;
    /**
     * The position in the config entry array used by the -11 retry path. Because it is static, it
     * carries over between instances and returns to 0 only after the last entry has been tried.
     */
    public static int currentIndex;

    public static RelativeLayout getUsernameLoginLayout(UserLoginPage userLoginFragment) {
        return userLoginFragment.usernameLoginLayout;
    }

    /**
     * Undoes the loading state that onClick sets on submit. Every rejection and error path calls
     * this so the user can submit again.
     */
    public static void resetSubmitButton(UserLoginPage userLoginFragment) {
        Button button = userLoginFragment.submitButton;
        button.setText(getSubmitLabel());
        button.setEnabled(true);
    }

    /**
     * Copies one AppConfig value into the preferences file through savePreference, so it stores
     * whatever loadConfigConstants last put in AppConfig.
     */
    public static void saveFirstSetting() {
        String value = AppConfig.loginUrl;
        String deinterleaved = "";
        savePreference(deinterleaved, value);
    }

    public static void saveSecondSetting() {
        String value = AppConfig.secondConfigValue;
        String deinterleaved = "";
        savePreference(deinterleaved, value);
    }

    public static void saveThirdSetting() {
        String value = AppConfig.usernameSuffix;
        String deinterleaved = "";
        savePreference(deinterleaved, value);
    }

    public static void saveFourthSetting() {
        String value = AppConfig.fourthConfigValue;
        String deinterleaved = "";
        savePreference(deinterleaved, value);
    }

    /**
     * Stores currentIndex as its decimal string; for example, 2 is saved as "2".
     */
    public static void savePageIndex() {
        String value = String.valueOf(currentIndex);
        String deinterleaved = "";
        savePreference(deinterleaved, value);
    }

    /**
     * Built at call time by AccountFragment.decodeBase64Twice rather than read from string
     * resources. onClick shows it when a field fails the length gate.
     */
    public static String getEmptyInputMessage() {
        String interleaved = "";
        return AccountFragment.decodeBase64Twice(interleaved);
    }

    /**
     * The idle button text that resetSubmitButton restores.
     */
    public static String getSubmitLabel() {
        String interleaved = "";
        return AccountFragment.decodeBase64Twice(interleaved);
    }

    /**
     * Shown on the submit button while a login request is pending.
     */
    public static String getLoadingLabel() {
        String interleaved = "";
        return AccountFragment.decodeBase64Twice(interleaved);
    }

    @Override
    public void onShow() {
        String interleaved = "";
        String logTag = Logger.decode(interleaved);
        // The base hook runs first, then the chooser or form visibility is applied again; that
        // step is skipped if onReady has not run yet.
        super.onShow();
        updateLayoutVisibility();
    }

    @Override
    public void onReady() {
        String interleaved = "";
        String logTag = Logger.decode(interleaved);
        // Only sets the ready flag; it does not refresh the layout itself, so the next onShow or
        // button action applies visibility.
        super.onReady();
        resumed = true;
    }

    public void handleLoginResult() {
        String errorMessage = "";
        // -65535 is the fallback when no result is cached; it lands in the default branch, so
        // nothing is shown.
        int resultCode = CacheUtil.getInt(PageIds.loginResultKey, -65535);

        switch (resultCode) {
            case -2: {
                errorMessage = getString(R.string.no_input_data_err);
                break;
            }
            case -1: {
                errorMessage = getString(R.string.server_err);
                break;
            }
            default:
                break;


            // Example with three entries and currentIndex 0: the first -11 sets it to 1 and
            // retries entry 1, the second sets it to 2 and retries entry 2, and the third sets it
            // to 3, which equals the count, so the wrap-around branch runs.
            case -11:
                // try the next configured entry; after the last one start over and show the dialog
                try {
                    ++currentIndex;

                    // The entries are the array stored under key "0", the same array whose first
                    // item loadConfigConstants reads.
                    JSONObject rootObject = new JSONObject(ConfigData.json);
                    JSONArray dataArray = rootObject.getJSONArray(String.valueOf(0));

                    int entryCount = dataArray.length();
                    int current = currentIndex;

                    if (current < entryCount) {
                        SopCast.selectEntry(current);
                        SopCast.retryLogin(this);
                    }

                    // currentIndex is read again because the retry and the wrap-around are
                    // separate checks; for any one value at most one of them holds.
                    current = currentIndex;
                    if (current == entryCount) {
                        errorMessage = "";
                        currentIndex = 0;
                        SopCast.selectEntry(0);
                        resetSubmitButton(this);
                        SopCast.failureDialog.show();
                    }

                } catch (Throwable throwable) {
                    // A JSONException from a malformed config leaves this method as an undeclared
                    // checked exception through sneakyThrow, rather than being logged.
                    throw sneakyThrow(throwable);
                }
                break;


            case -10:
                errorMessage = getString(R.string.password_err);
                break;
            case -12:
                errorMessage = getString(R.string.disabled_or_expired_err);
                break;

        }
        // Only a case that assigned a message displays it. The error becomes visible and the
        // button is re-enabled, while -11 handles its own button state.
        if (!errorMessage.equals("")) {
            errorText.setText(errorMessage);
            errorText.setVisibility(View.VISIBLE);
            resetSubmitButton(this);
        }
    }

    public void updateLayoutVisibility() {
        String interleaved = "";
        String logTag;
        if (!resumed) {
            logTag = Logger.decode(interleaved);
            return;
        }

        // With device login off, the chooser is hidden and the form is forced visible, with focus
        // on the username field.
        if (!AppConfig.deviceLoginEnabled) {
            userIcon.setVisibility(View.GONE);
            deviceLoginButton.setVisibility(View.GONE);
            usernameLoginButton.setVisibility(View.GONE);
            usernameLoginLayout.setVisibility(View.VISIBLE);
            logTag = Logger.decode(interleaved);
            usernameField.requestFocusFromTouch();
            usernameField.requestFocus();
        } else {
            // Otherwise the form's own visibility selects the mode. The username button in onClick
            // sets it to VISIBLE and the back key in onKey sets it to GONE, and each then calls
            // this method.
            if (usernameLoginLayout.getVisibility() == View.VISIBLE) {
                userIcon.setVisibility(View.GONE);
                deviceLoginButton.setVisibility(View.GONE);
                usernameLoginButton.setVisibility(View.GONE);
                usernameField.requestFocusFromTouch();
                usernameField.requestFocus();
            } else {
                userIcon.setVisibility(View.VISIBLE);
                deviceLoginButton.setVisibility(View.VISIBLE);
                usernameLoginButton.setVisibility(View.VISIBLE);
                userIcon.setVisibility(View.VISIBLE);
                // requestFocusFromTouch leaves touch mode so the button can take focus on touch
                // devices too; requestFocus then covers key-driven navigation.
                deviceLoginButton.requestFocusFromTouch();
                deviceLoginButton.requestFocus();
            }
            logTag = Logger.decode(interleaved);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == deviceLoginButton.getId()) {
            // Device login is only signalled here; the host's handler receives MSG_DEVICE_LOGIN.
            SopCast.mainHandler.sendEmptyMessage(SopCast.MSG_DEVICE_LOGIN);
        } else if (viewId == submitButton.getId()) {
            String interleaved = "";
            // Both raw lengths must be over 3 before the trimmed values are checked. For example,
            // " ab " passes this gate with length 4 but trims to "ab", which the minLength check
            // below rejects.
            if (3 < usernameField.getText().length()) {
                if (3 < passwordField.getText().length()) {
                    submitButton.setText(getLoadingLabel());
                    // The button stays disabled with the loading label while the request runs;
                    // each rejection branch below calls resetSubmitButton to undo this.
                    submitButton.setEnabled(false);
                    errorText.setVisibility(View.INVISIBLE);
                    username = usernameField.getText().toString().trim();
                    password = passwordField.getText().toString().trim();
                    int minLength = 4;
                    if (TextUtils.isEmpty(username)) {
                        SopCast.showToast(R.string.username_cannot_blank);
                        resetSubmitButton(this);
                    } else if (username.length() < minLength) {
                        SopCast.showToast(String.format(getString(R.string.username_too_short), Integer.valueOf(minLength)), 0);
                        resetSubmitButton(this);
                    } else if (TextUtils.isEmpty(password)) {
                        SopCast.showToast(R.string.password_cannot_blank);
                        resetSubmitButton(this);
                    } else if (password.length() < minLength) {
                        SopCast.showToast(String.format(getString(R.string.password_too_short), Integer.valueOf(minLength)), 0);
                        resetSubmitButton(this);
                    } else {
                        // If the username does not contain the decoded string,
                        // AppConfig.usernameSuffix is appended, so the cached username carries the
                        // suffix that onCreateView later strips.
                        if (username.indexOf(Logger.decode(interleaved)) == -1) {
                            username = username + AppConfig.usernameSuffix;
                        }
                        StringBuilder builder = new StringBuilder();
                        builder.append(Logger.decode(interleaved));
                        StringConcat.append(builder, username, interleaved);
                        builder.append(password).toString();
                        // The login type and credentials are written to the cache first, and only
                        // then is MSG_ACCOUNT_LOGIN posted.
                        CacheUtil.putInt(PageIds.loginTypeKey, 1);
                        CacheUtil.putString(PageIds.usernameKey, username);
                        CacheUtil.putString(PageIds.passwordKey, password);
                        SopCast.mainHandler.sendEmptyMessage(SopCast.MSG_ACCOUNT_LOGIN);
                    }
                    return;
                } else if (passwordField.getText().toString().trim().equals(interleaved)) {
                    resetSubmitButton(this);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getEmptyInputMessage());
                } else {
                    resetSubmitButton(this);
                }
                return;
            } else if (usernameField.getText().toString().trim().equals(interleaved)) {
                resetSubmitButton(this);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getEmptyInputMessage());
            } else {
                resetSubmitButton(this);
            }
        } else if (viewId == usernameLoginButton.getId()) {
            usernameLoginLayout.setVisibility(View.VISIBLE);
            updateLayoutVisibility();
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        int viewId = view.getId();
        boolean isPressed = false;
        // Only the first ACTION_DOWN of a key (action 0, repeat count 0) is handled here; repeats
        // and key-up events go to the base class.
        if (event.getRepeatCount() == 0 && event.getAction() == 0) {
            isPressed = true;
        }
        if (isPressed) {
            // BACK (4) while the form is shown hides it and returns to the chooser, consuming the
            // event.
            if (keyCode == 4 && usernameLoginLayout.getVisibility() == View.VISIBLE) {
                usernameLoginLayout.setVisibility(View.GONE);
                updateLayoutVisibility();
                return true;
            } else if (viewId == deviceLoginButton.getId() && keyCode == 19) {
                deviceLoginButton.requestFocus();
                deviceLoginButton.setSelected(true);
                return true;
            } else if (keyCode == 21) {
                if (viewId != usernameField.getId() || usernameField.getText().length() <= 0 || usernameField.getSelectionStart() <= 0) {
                    if (viewId != passwordField.getId() || passwordField.getText().length() <= 0 || passwordField.getSelectionStart() <= 0) {
                        // The host activity must be a SopCast; any other host makes this cast
                        // throw ClassCastException.
                        SopCast sopCast = (SopCast) getActivity();
                        sopCast.userTab.requestFocus();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else if (keyCode == 22) {
                if (viewId != usernameField.getId() || usernameField.getText().length() <= 0 || usernameField.getSelectionStart() >= usernameField.getText().length()) {
                    if (viewId != passwordField.getId() || passwordField.getText().length() <= 0 || passwordField.getSelectionStart() >= passwordField.getText().length()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return super.onKey(view, keyCode, event);
            }
        }
        return super.onKey(view, keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not applied
        // until the view is attached.
        View view = inflater.inflate(R.layout.userviewpager_login, null);

        userIcon = (ImageView) view.findViewById(R.id.userlogin_icon);
        deviceLoginButton = (Button) view.findViewById(R.id.deviceId_login_btn);
        usernameLoginButton = (Button) view.findViewById(R.id.username_login_btn);
        usernameLoginLayout = (RelativeLayout) view.findViewById(R.id.username_login_layout);
        topLayout = (RelativeLayout) view.findViewById(R.id.jghn);
        bottomLayout = (LinearLayout) view.findViewById(R.id.lhph);
        loginFormLayout = (RelativeLayout) view.findViewById(R.id.username_login_form);
        usernameField = (EditText) view.findViewById(R.id.et_username);
        usernameField.setFocusableInTouchMode(true);
        passwordField = (EditText) view.findViewById(R.id.et_password);
        submitButton = (Button) view.findViewById(R.id.username_login_submit_btn);
        sharedSubmitButton = submitButton;
        errorText = (TextView) view.findViewById(R.id.login_error);
        errorText.setVisibility(View.INVISIBLE);
        deviceLoginButton.setOnClickListener(this);
        usernameLoginButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Must run before the username is restored below, because the restore strips
        // AppConfig.usernameSuffix.
        loadConfigConstants();

        deviceLoginButton.setOnKeyListener(this);
        usernameLoginButton.setOnKeyListener(this);
        submitButton.setOnKeyListener(this);
        usernameField.setOnKeyListener(this);
        passwordField.setOnKeyListener(this);

        usernameLoginButton.setOnTouchListener(new LoginTouchListener(this));
        String userName = CacheUtil.getString(PageIds.usernameKey, "");
        // Removes every occurrence of the suffix that onClick appended; with suffix "@x", a cached
        // "alice@x" shows as "alice".
        usernameField.setText(userName.replace(AppConfig.usernameSuffix, ""));
        // Places the caret at the end, which the DPAD_LEFT and DPAD_RIGHT checks in onKey rely on.
        usernameField.setSelection(usernameField.getText().length());

        // Does nothing unless onReady has already set resumed; otherwise onShow applies the
        // visibility later.
        updateLayoutVisibility();

        SopCast.setBackgroundBitmap(SopApplication.instance.getApplicationContext(), SopCast.pageBackground, topLayout);
        SopCast.setBackgroundBitmap(SopApplication.instance.getApplicationContext(), SopCast.panelBackground, bottomLayout);
        SopCast.setBackgroundBitmap(SopApplication.instance.getApplicationContext(), SopCast.menuBackground, SopCast.sideMenuLayout);
        SopCast sopCast = SopCast.getInstance();
        SopCast.JJ.setVisibility(View.GONE);
        if (SopCast.dd.equals("0")) {
            loginFormLayout.setVisibility(View.VISIBLE);
        }
        StateListDrawable stateListDrawable = createButtonBackground(SopCast.submitFocusedDrawable, SopCast.submitDrawable);
        sharedSubmitButton.setBackground(stateListDrawable);
        // Each tab gets its own StateListDrawable built from the same source drawable.
        StateListDrawable settingsTabBackground = AccountFragment.makeThreeStateDrawable(SopCast.tabDrawable);
        sopCast.settingsTab.setBackground(settingsTabBackground);
        StateListDrawable channelTabBackground = AccountFragment.makeThreeStateDrawable(SopCast.tabDrawable);
        sopCast.channelTab.setBackground(channelTabBackground);
        StateListDrawable playerTabBackground = AccountFragment.makeThreeStateDrawable(SopCast.tabDrawable);
        sopCast.playerTab.setBackground(playerTabBackground);
        StateListDrawable userTabBackground = AccountFragment.makeThreeStateDrawable(SopCast.tabDrawable);
        sopCast.userTab.setBackground(userTabBackground);
        return view;
    }

    public static String readSavedFirst() {
        String interleaved = "";
        // Mode 0 is MODE_PRIVATE. This is the same file savePreference writes, and the stored
        // string is returned, or the default when the key is absent.
        SharedPreferences prefs = SopApplication.getAppContext().getSharedPreferences(Logger.decode(interleaved), 0);
        return prefs.getString(interleaved, interleaved);
    }

    public static String readSavedSecond() {
        String interleaved = "";
        SharedPreferences prefs = SopApplication.getAppContext().getSharedPreferences(Logger.decode(interleaved), 0);
        return prefs.getString(interleaved, interleaved);
    }

    public static String readSavedThird() {
        String interleaved = "";
        SharedPreferences prefs = SopApplication.getAppContext().getSharedPreferences(Logger.decode(interleaved), 0);
        return prefs.getString(interleaved, interleaved);
    }

    public static String readSavedFourth() {
        String interleaved = "";
        SharedPreferences prefs = SopApplication.getAppContext().getSharedPreferences(Logger.decode(interleaved), 0);
        return prefs.getString(interleaved, interleaved);
    }

    public static String readSavedFifth() {
        String interleaved = "";
        SharedPreferences prefs = SopApplication.getAppContext().getSharedPreferences(Logger.decode(interleaved), 0);
        return prefs.getString(interleaved, interleaved);
    }

    public static void savePreference(String key, String value) {
        String interleaved = "";
        SharedPreferences prefs = SopApplication.getAppContext().getSharedPreferences(Logger.decode(interleaved), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the file is stored.
        editor.commit();
    }

    /**
     * Reads indexes 0 to 3 of the first entry into AppConfig in order. A JSONException is only
     * printed, so fields after the failing index keep their previous values; for example, if index
     * 3 is missing, the first three are updated and fourthConfigValue is not.
     */
    public static void loadConfigConstants() {
        try {
            JSONObject jsonObject = new JSONObject(ConfigData.json);
            JSONArray array = jsonObject.getJSONArray(String.valueOf(0));
            JSONArray innerArray = array.getJSONArray(0);

            AppConfig.loginUrl = innerArray.getString(0);
            AppConfig.secondConfigValue = innerArray.getString(1);
            AppConfig.usernameSuffix = innerArray.getString(2);
            AppConfig.fourthConfigValue = innerArray.getString(3);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * StateListDrawable uses the first state set that matches, so order matters. A focused view
     * gets the highlight even when disabled, other disabled views get the gray shape, and every
     * remaining state falls through to the empty set and the normal drawable.
     */
    public static StateListDrawable createButtonBackground(GradientDrawable highlightDrawable, GradientDrawable normalDrawable) {
        StateListDrawable background = new StateListDrawable();
        float cornerRadius = 200F;
        // Eight values, an x and y radius for each of the four corners, all 200.
        float allCorners[] = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
//focused
        highlightDrawable.setCornerRadii(allCorners);
        // The highlight and normal drawables are changed in place, so the SopCast fields passed in
        // keep the corners, stroke and alpha.
        highlightDrawable.setStroke(5, Color.WHITE);
        // Alpha 190 of 255 leaves the focused background slightly translucent.
        highlightDrawable.setAlpha(190);
        background.addState(new int[]{android.R.attr.state_focused}, highlightDrawable);
//disabled
        GradientDrawable unfocusedDrawable = new GradientDrawable();
        unfocusedDrawable.setColor(Color.GRAY);
        unfocusedDrawable.setCornerRadii(allCorners);

        background.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_enabled}, unfocusedDrawable);
        background.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_selected}, unfocusedDrawable);
        background.addState(new int[]{-android.R.attr.state_enabled}, unfocusedDrawable);
//default
        normalDrawable.setCornerRadii(allCorners);
        background.addState(new int[]{}, normalDrawable);

        return background;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast does nothing and the original throwable is thrown
        // unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }


    static {
        String interleaved = "";
        // Computed once when the class is loaded.
        tag = Logger.decode(interleaved);
    }
}
