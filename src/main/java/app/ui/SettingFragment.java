/*
 * Builds a remote-control settings page whose option rows cycle through short label lists on
 * click, store the chosen index or flag through CacheUtil, and show their arrow icons only while
 * focused. onCreateView must run first: it inflates the layout, fills the name lists, loads stored
 * values into the index fields and registers this fragment as click, key and focus listener of
 * each row, so the three handlers can tell rows apart by comparing view ids with these fields. The
 * clear-data row wipes the request cache and playback histories and messages the player and
 * channel panels. checkUpdate, startDownload and installApk form the update path: from a dialog,
 * to a downloaded file, to the system package installer.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.AppConfig;
import app.BuildInfo;
import app.Logger;
import app.data.ContentHistoryManager;
import app.data.HistoryStore;
import app.data.RecordStore;
import app.data.UpdateManager;
import app.ui.account.AccountFragment;
import app.util.CacheUtil;
import app.util.LruList;
import app.widget.dialog.MessageDialogBuilder;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.request.GetRequest;
import com.rmdigital.next622.R;

import java.io.File;
import java.util.ArrayList;

import org.sopcast.android.SopApplication;
import org.sopcast.android.SopCast;

public class SettingFragment extends BaseLoginPage implements
                View.OnKeyListener, View.OnClickListener, View.OnFocusChangeListener {
    public static final String TAG = "BSSetting";
    /**
     * These static copies of rows from the most recently created view are assigned in
     * onCreateView, so they stay null until the first view exists and are replaced each time a new
     * view is built.
     */
    public static RelativeLayout playerLayoutStatic = null;
    public static RelativeLayout clearDataLayoutStatic = null;
    public static RelativeLayout backgroundLayout = null;

    public View rootView;
    public UpdateManager settingsModel;

    public RelativeLayout playerLayout;
    public TextView playerText;
    public ImageView playerLeftArrow;
    public ImageView playerRightArrow;
    /**
     * Counts clicks upward without wrapping; onClick applies modulo playerNames.size() when
     * showing and storing, so a value written by a click is always 0 or 1.
     */
    public int playerIndex = 0;

    public RelativeLayout autoStartLayout;
    public TextView autoStartText;
    public ImageView autoStartLeftArrow;
    public ImageView autoStartRightArrow;

    public RelativeLayout serverLayout;
    public TextView serverText;
    public ImageView serverLeftArrow;
    public ImageView serverRightArrow;
    /**
     * Unlike playerIndex, onClick wraps this field itself, so after a click it stays within
     * 0..serverNames.size()-1.
     */
    public int serverIndex = 0;

    public RelativeLayout mediaTypeLayout;
    public TextView mediaTypeText;
    public int mediaTypeIndex = 0;

    public RelativeLayout vodConnTypeLayout;
    public TextView vodConnTypeText;
    public ImageView vodConnTypeLeftArrow;
    public ImageView vodConnTypeRightArrow;
    public int vodConnTypeIndex = 0;


    public RelativeLayout clearDataLayout;

    public RelativeLayout updateLayout;
    public TextView updateText;

    public RelativeLayout aboutUsLayout;

    /**
     * Mirrors the stored SP_IS_AUTO_START flag; it is flipped in place on each click of the
     * auto-start row.
     */
    public boolean isAutoStart = false;
    /**
     * Set to autoStartLayout in onCreateView; onKey checks it to stop DPAD_UP on that row.
     */
    public RelativeLayout autoStartTouchLayout;

    public ArrayList<String> playerNames;
    public ArrayList<String> autoStartNames;
    public ArrayList<String> mediaTypeNames;
    public ArrayList<String> vodConnTypeNames;
    public ArrayList<String> serverNames;

    @Override
    public void C() {
        super.C();
    }

    @Override
    public void onSignedIn() {
        super.onSignedIn();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params of the XML root are not resolved
        // against container.
        rootView = inflater.inflate(R.layout.fragment_setting, null);

        autoStartNames = new ArrayList<>();
        autoStartNames.add(getString(R.string.auto_start_on));
        autoStartNames.add(getString(R.string.auto_start_off));
        autoStartLayout = (RelativeLayout) rootView.findViewById(R.id.auto_start_bg);
        autoStartText = (TextView) rootView.findViewById(R.id.poweron_text);
        autoStartLeftArrow = (ImageView) rootView.findViewById(R.id.poweron_left);
        autoStartRightArrow = (ImageView) rootView.findViewById(R.id.poweron_right);
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.sjgh);
        autoStartLayout.setOnClickListener(this);
        autoStartLayout.setOnKeyListener(this);
        autoStartLayout.setOnFocusChangeListener(this);
        // Falls back to AppConfig.defaultAutoStart while nothing has been stored under this key.
        isAutoStart = CacheUtil.getBoolean("SP_IS_AUTO_START", AppConfig.defaultAutoStart);
        Log.d(TAG, "isAutoStart:" + isAutoStart);
        if (isAutoStart == true) {
            autoStartText.setText(R.string.auto_start_on);
        } else {
            autoStartText.setText(R.string.auto_start_off);
        }

        serverNames = new ArrayList<>();
        serverNames.add(getString(R.string.server_main));
        serverNames.add(getString(R.string.server_bk) + " 1");
        serverNames.add(getString(R.string.server_bk) + " 2");
        serverLayout = (RelativeLayout) rootView.findViewById(R.id.server_bg);
        serverText = (TextView) rootView.findViewById(R.id.server_text);
        serverLeftArrow = (ImageView) rootView.findViewById(R.id.server_left);
        serverRightArrow = (ImageView) rootView.findViewById(R.id.server_right);
        serverLayout.setOnClickListener(this);
        serverLayout.setOnKeyListener(this);
        serverLayout.setOnFocusChangeListener(this);
        // The stored value indexes serverNames directly, so it must lie in 0..2, which is the
        // range onClick writes.
        serverIndex = CacheUtil.getInt("SERVER", 0);
        Log.d(TAG, "serverIndex:" + serverIndex);
        serverText.setText(serverNames.get(serverIndex));
        // The row is hidden unless showServerOption is set, but its stored index is still loaded
        // and shown in the hidden text.
        if (AppConfig.showServerOption == false) {
            serverLayout.setVisibility(View.GONE);
        }

        mediaTypeNames = new ArrayList<>();
        mediaTypeNames.add("");
        mediaTypeNames.add("TS");
        mediaTypeLayout = (RelativeLayout) rootView.findViewById(R.id.media_type_bg);
        mediaTypeText = (TextView) rootView.findViewById(R.id.media_type_text);
        ImageView mediaTypeLeftArrow = (ImageView) rootView.findViewById(R.id.media_type_left);
        ImageView mediaTypeRightArrow = (ImageView) rootView.findViewById(R.id.media_type_right);
        mediaTypeLayout.setOnClickListener(this);
        mediaTypeLayout.setOnKeyListener(this);
        mediaTypeLayout.setOnFocusChangeListener(this);
        // Like the other rows, the stored index must fit the two-entry list, because it is passed
        // straight to get.
        mediaTypeIndex = CacheUtil.getInt("VOD_MEDIA_TYPE", 0);
        Log.d(TAG, "mediaTypeIndex:" + mediaTypeIndex);
        mediaTypeText.setText(mediaTypeNames.get(mediaTypeIndex));
        // The media type row is always hidden here, and nothing later in onCreateView makes it
        // visible.
        mediaTypeLayout.setVisibility(View.GONE);

        vodConnTypeNames = new ArrayList<>();
        vodConnTypeNames.add(getString(R.string.vod_conn_type_auto));
        vodConnTypeNames.add(getString(R.string.vod_conn_type_tcp));
        vodConnTypeNames.add(getString(R.string.vod_conn_type_udp));
        vodConnTypeLayout = (RelativeLayout) rootView.findViewById(R.id.vod_conn_type_bg);
        vodConnTypeText = (TextView) rootView.findViewById(R.id.vod_conn_type_text);
        vodConnTypeLeftArrow = (ImageView) rootView.findViewById(R.id.vod_conn_type_left);
        vodConnTypeRightArrow = (ImageView) rootView.findViewById(R.id.vod_conn_type_right);
        vodConnTypeLayout.setOnClickListener(this);
        vodConnTypeLayout.setOnKeyListener(this);
        vodConnTypeLayout.setOnFocusChangeListener(this);
        vodConnTypeIndex = CacheUtil.getInt("VOD_CONN_TYPE", 0);
        Log.d(TAG, "vodConnTypeIndex:" + vodConnTypeIndex);
        vodConnTypeText.setText(vodConnTypeNames.get(vodConnTypeIndex));
        // Hidden unconditionally; the showVodConnType check near the end of onCreateView can only
        // hide it again.
        vodConnTypeLayout.setVisibility(View.GONE);

        playerNames = new ArrayList<>();
        playerNames.add(getString(R.string.player_system));
        playerNames.add(getString(R.string.player_exo));
        playerLayout = (RelativeLayout) rootView.findViewById(R.id.player_bg);
        playerLayoutStatic = playerLayout;
        playerText = (TextView) rootView.findViewById(R.id.player_text);
        playerLeftArrow = (ImageView) rootView.findViewById(R.id.player_left);
        playerRightArrow = (ImageView) rootView.findViewById(R.id.player_right);
        playerLayout.setOnClickListener(this);
        playerLayout.setOnKeyListener(this);
        playerLayout.setOnFocusChangeListener(this);
        // Defaults to AppConfig.defaultPlayer and must be 0 or 1 to index playerNames.
        playerIndex = CacheUtil.getInt("SP_PLAYER", AppConfig.defaultPlayer);
        Log.d(TAG, "playerIndex:" + playerIndex);
        playerText.setText(playerNames.get(playerIndex));

        clearDataLayout = (RelativeLayout) rootView.findViewById(R.id.clear_data_bg);
        clearDataLayoutStatic = clearDataLayout;
        clearDataLayout.setOnKeyListener(this);
        clearDataLayout.setOnClickListener(this);
        clearDataLayout.setOnFocusChangeListener(this);

        updateLayout = (RelativeLayout) rootView.findViewById(R.id.update_bg);
        updateText = (TextView) rootView.findViewById(R.id.update_text);
        // The label becomes the current_version string, a colon, then BuildInfo.versionName, with
        // no space between them.
        String verText = getContext().getResources().getString(R.string.current_version);

        updateText.setText(new StringBuilder(verText).append(":").append(BuildInfo.versionName).toString());
        updateLayout.setOnKeyListener(this);
        updateLayout.setOnClickListener(this);
        updateLayout.setOnFocusChangeListener(this);
        aboutUsLayout = (RelativeLayout) rootView.findViewById(R.id.aboutus_bg);
        aboutUsLayout.setOnKeyListener(this);
        aboutUsLayout.setOnClickListener(this);
        aboutUsLayout.setOnFocusChangeListener(this);
        // The about row starts hidden and becomes visible only when AppConfig.showAboutUs is true.
        aboutUsLayout.setVisibility(View.GONE);
        autoStartTouchLayout = autoStartLayout;
        if (AppConfig.showVodConnType == false) {
            vodConnTypeLayout.setVisibility(View.GONE);
        }
        if (AppConfig.showAboutUs == true) {
            aboutUsLayout.setVisibility(View.VISIBLE);
        }

        // Only the player and update rows get backgrounds here, built from SopCast drawables
        // through AccountFragment.makeFocusDrawable; the other rows are not touched.
        playerLayout.setBackground(AccountFragment.makeFocusDrawable(SopCast.playerRowDrawable));
        updateLayout.setBackground(AccountFragment.makeFocusDrawable(SopCast.updateRowDrawable));
        // The page background is applied to the layout stored in the static backgroundLayout,
        // using the application context rather than this fragment's.
        SopCast.setBackgroundBitmap(SopApplication.instance.getApplicationContext(), SopCast.pageBackground, backgroundLayout);
        return rootView;
    }

    /**
     * UpdateManager.updateInfo and its release must already be filled in before this runs, because
     * the message reads the version name and changelog from them. The dialog always has an
     * update-now button, and focus goes to that button after create().show() so the remote lands
     * on it.
     */
    public void checkUpdate() {
        MessageDialogBuilder dialog = new MessageDialogBuilder(getContext());
        dialog.message =
                getResources().getString(R.string.latest_version) + ": " + UpdateManager.updateInfo.release.versionName + "\n"
                        + UpdateManager.updateInfo.release.changeLog;
        dialog.setTitle(R.string.update_info);
        String abandonText = getResources().getString(R.string.update_later);
        String agreeText = getResources().getString(R.string.update_now);
        // The "later" option is only offered while the installed version is still compatible
        if (BuildInfo.versionCode > UpdateManager.updateInfo.incompatibleVersion) {
            // For example, with versionCode 50 and incompatibleVersion 50 the test fails and no
            // later button is added, so updating now is the only choice offered.
            UpdateLaterListener listener = new UpdateLaterListener(SettingFragment.this);
            dialog.negativeText = abandonText;
            dialog.negativeListener = listener;
        }
        UpdateNowListener confirmListener = new UpdateNowListener(SettingFragment.this, dialog);
        dialog.positiveText = agreeText;
        dialog.positiveListener = confirmListener;
        dialog.create().show();
        dialog.positiveButton.requestFocus();
    }

    /**
     * A static forwarder to startDownload, letting listener classes start a download when they
     * hold only a fragment reference.
     */
    public static void startDownloadFor(SettingFragment settingFragment, String url, MessageDialogBuilder dialog, DialogInterface dialogInterface) {
        settingFragment.startDownload(url, dialog, dialogInterface);
    }

    /**
     * Fetches the APK at downloadUrl with okgo caching off and hands the external storage root and
     * a file name to ApkDownloadCallback. The name is everything after the last slash, so a URL
     * ending in /files/app.apk yields app.apk. A URL without a slash yields the whole URL, because
     * lastIndexOf returns -1 and substring(0) keeps everything.
     */
    public final void startDownload(String downloadUrl, MessageDialogBuilder dialog, DialogInterface dialogInterface) {
        GetRequest<File> request = new GetRequest<File>(downloadUrl).cacheMode(CacheMode.NO_CACHE);
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String name = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        String md5 = downloadUrl;
        ApkDownloadCallback task =
                new ApkDownloadCallback(SettingFragment.this,
                        rootPath, name, md5, dialogInterface, dialog);
        // execute is asynchronous; progress, completion and errors are handled by the callback,
        // not in this method.
        request.execute(task);
    }

    /**
     * Dispatches on the clicked view's id against the row fields set in onCreateView. Each option
     * branch updates the label first and then persists the new value.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == playerLayout.getId()) {
            //UI
            playerText.setText(playerNames.get(++playerIndex % playerNames.size()));

            Log.d(TAG, "save BinStream.SP_PLAYER " + playerIndex % playerNames.size());
            CacheUtil.putInt("SP_PLAYER", playerIndex % playerNames.size());

            // Runs only after the new index has been written with putInt.
            SopCast.applyPlayer();
        } else if (id == autoStartLayout.getId()) {
            //UI
            isAutoStart = !isAutoStart;
            Log.d(TAG, "save BinStream.SP_IS_AUTO_START " + isAutoStart);
            // Index 0 holds the on label and 1 the off label, matching the order autoStartNames
            // was filled in.
            autoStartText.setText(autoStartNames.get(isAutoStart == true ? 0 : 1));
            CacheUtil.putBoolean("SP_IS_AUTO_START", isAutoStart);
        } else if (id == mediaTypeLayout.getId()) {
            mediaTypeIndex++;
            mediaTypeIndex = mediaTypeIndex % (mediaTypeNames.size());
            //UI
            mediaTypeText.setText(mediaTypeNames.get(mediaTypeIndex));
            Log.d(TAG, "save BinStream.SP_MEDIA_TYPE " + mediaTypeIndex);
            CacheUtil.putInt("VOD_MEDIA_TYPE", mediaTypeIndex);
        } else if (id == serverLayout.getId()) {
            serverIndex++;
            // From 2, ++ gives 3 and 3 % 3 = 0, which wraps back to the main server entry.
            serverIndex = serverIndex % (serverNames.size());
            //UI
            serverText.setText(serverNames.get(serverIndex));
            Log.d(TAG, "save BinStream.SP_SERVER " + serverIndex);
            CacheUtil.putInt("SERVER", serverIndex);
        } else if (id == clearDataLayout.getId()) {
            // Clears the okgo request cache, replaces both playback histories with fresh lists and
            // persists them, resets content history and records, and then posts what = 1 to the
            // player and channel panel handlers.
            CacheManager.getInstance().clear();
            Log.d(HistoryStore.TAG, Logger.text(""));
            HistoryStore.liveHistory = new LruList<>(100);
            HistoryStore.vodHistory = new LruList<>(1000);
            // Both keys are put and then saved, so the cache copy is replaced along with the
            // static fields.
            SopCast.cache.put("liveHistory", HistoryStore.liveHistory, 315360000);
            SopCast.cache.put("vodHistory", HistoryStore.vodHistory, 315360000);
            SopCast.cache.save();
            ContentHistoryManager.reset();

            Log.d(PlayerPanel.TAG, Logger.text(""));
            // Each handler gets its own Message because a single Message instance cannot be queued
            // twice.
            Message message = new Message();
            message.what = 1;
            PlayerPanel.handler.sendMessage(message);
            RecordStore.reset();
            Log.d(ChannelPanel.TAG, Logger.text(""));
            Message channelMessage = new Message();
            channelMessage.what = 1;
            ChannelPanel.handler.sendMessage(channelMessage);

            // The toast appears only after every reset step and both messages have been issued.
            SopCast.showToast(R.string.done);

        } else if (id == updateLayout.getId()) {
            // the update item has no click action
        } else if (id == aboutUsLayout.getId()) {
            // Builds a dialog with a single close button that receives focus once it is shown.
            MessageDialogBuilder dialog = new MessageDialogBuilder(getContext());
            dialog.setTitle(R.string.about_us);
            dialog.message = (String) dialog.context.getText(R.string.about_us_text);
            dialog.iconRes = R.mipmap.info_l;

            String ok = getContext().getResources().getString(R.string.close);
            AboutCloseListener closeListener = new AboutCloseListener(SettingFragment.this);
            dialog.positiveText = ok;
            dialog.positiveListener = closeListener;
            dialog.create().show();
            dialog.positiveButton.requestFocus();

        }
    }

    /**
     * Shows a row's arrows while it has focus and hides them when it loses focus. INVISIBLE is
     * used rather than GONE, so the arrows keep their space and the row text does not shift. The
     * media type, clear-data, update and about rows have no branch here, so their focus changes do
     * nothing beyond the log line.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        Log.d(TAG, "onFocusChange: hasFocus " + hasFocus + " id:" + id);
        if (id == playerLayout.getId()) {
            if (hasFocus) {
                playerLeftArrow.setVisibility(View.VISIBLE);
                playerRightArrow.setVisibility(View.VISIBLE);
            } else {
                playerLeftArrow.setVisibility(View.INVISIBLE);
                playerRightArrow.setVisibility(View.INVISIBLE);
            }
        } else if (id == autoStartLayout.getId()) {
            if (hasFocus) {
                autoStartLeftArrow.setVisibility(View.VISIBLE);
                autoStartRightArrow.setVisibility(View.VISIBLE);
            } else {
                autoStartLeftArrow.setVisibility(View.INVISIBLE);
                autoStartRightArrow.setVisibility(View.INVISIBLE);
            }
        } else if (id == vodConnTypeLayout.getId()) {
            if (hasFocus) {
                vodConnTypeLeftArrow.setVisibility(View.VISIBLE);
                vodConnTypeRightArrow.setVisibility(View.VISIBLE);
            } else {
                vodConnTypeLeftArrow.setVisibility(View.INVISIBLE);
                vodConnTypeRightArrow.setVisibility(View.INVISIBLE);
            }
        } else if (id == serverLayout.getId()) {
            Log.d(TAG, "onFocusChange serverLayout : hasFocus " + hasFocus + Logger.text("") + id);
            if (hasFocus) {
                serverLeftArrow.setVisibility(View.VISIBLE);
                serverRightArrow.setVisibility(View.VISIBLE);
            } else {
                serverLeftArrow.setVisibility(View.INVISIBLE);
                serverRightArrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Consumes keys that would move focus where it should not go and passes the rest to
     * BaseLoginPage.onKey. DPAD_LEFT from any row moves focus to the activity's side menu. DPAD_UP
     * on the auto-start row and DPAD_DOWN on the update row are swallowed, so focus cannot leave
     * past those rows. DPAD_RIGHT is swallowed on every row.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int id = v.getId();
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            ((SopCast) getActivity()).sideMenu.requestFocus();
            return true;
        }
        if (id == autoStartTouchLayout.getId() && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return true;
        }

        if (id == updateLayout.getId() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            Log.d(TAG, "onKey: keyCode " + keyCode + " return true");
            return true;
        }
        return super.onKey(v, keyCode, event);
    }

    /**
     * A static forwarder to installApk for callers that hold only a fragment reference.
     */
    public static void installApkFor(SettingFragment settingFragment, File file) {
        settingFragment.installApk(file);
    }

    public final void installApk(File file) {
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = androidx.core.content.FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        // setDataAndType is needed because setData and setType each clear the other, and this call
        // replaces the URI given to the constructor.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // setFlags overwrites all existing flags, so it must come before addFlags; swapping these
        // two calls would drop the read grant the installer needs for the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivity(intent);
    }

}
