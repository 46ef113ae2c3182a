/*
 * Starts the download of UpdateManager's stored release URL through SettingFragment, passing on
 * the dialog builder and the clicked dialog.
 */
package app.ui;

import android.content.DialogInterface;

import app.data.UpdateManager;
import app.widget.dialog.MessageDialogBuilder;

/** Downloads the offered release. */
public class UpdateNowListener implements DialogInterface.OnClickListener {
    public final SettingFragment page;
    public final MessageDialogBuilder builder;

    public UpdateNowListener(SettingFragment page, MessageDialogBuilder builder) {
        this.page = page;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reads the static updateInfo, which UpdateManager assigns before it posts checkUpdate.
        SettingFragment.startDownloadFor(page, UpdateManager.updateInfo.release.url, builder, dialog);
    }
}
