/*
 * Runs when OkGo finishes the file download. Only success is handled: it dismisses the dialog
 * first, then starts the install.
 */
package app.ui;

import android.content.DialogInterface;

import app.widget.dialog.MessageDialogBuilder;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;

/** Saves the release's APK as rootPath/name, then closes the dialog and installs it. */
public class ApkDownloadCallback extends FileCallback {
    public final SettingFragment page;
    public final DialogInterface dialogInterface;

    public ApkDownloadCallback(SettingFragment page, String rootPath, String name, String md5,
                               DialogInterface dialogInterface, MessageDialogBuilder builder) {
        super(rootPath, name);
        this.page = page;
        this.dialogInterface = dialogInterface;
    }

    @Override
    public void onSuccess(Response<File> response) {
        dialogInterface.dismiss();
        // response.body() is the file just written.
        SettingFragment.installApkFor(page, response.body());
    }
}
