/*
 * Serves as a dialog button listener that only dismisses the dialog it belongs to, whichever
 * button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

/** Closes the dialog it is on. */
public class UpdateLaterListener implements DialogInterface.OnClickListener {
    public UpdateLaterListener(SettingFragment page) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
