/*
 * Holds dialog settings in public fields and turns them into a Dialog on the app's message layout
 * when create runs. Title and icon are applied only when nonzero, and the negative button is shown
 * only when negativeText is set. positiveButton refers to the button of the latest dialog created.
 */
package app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rmdigital.next622.R;

/** Builds the app's message dialog: title, icon, message and up to two buttons. */
public class MessageDialogBuilder {
    public final Context context;
    public int titleRes;
    public String message;
    public int iconRes;
    public String positiveText;
    public String negativeText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public Button positiveButton;

    public MessageDialogBuilder(Context context) {
        this.context = context;
    }

    public MessageDialogBuilder setTitle(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public Dialog create() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_message);
        if (titleRes != 0) {
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(titleRes);
        }
        if (iconRes != 0) {
            ((ImageView) dialog.findViewById(R.id.dialog_icon)).setImageResource(iconRes);
        }
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        positiveButton = dialog.findViewById(R.id.dialog_positive);
        positiveButton.setText(positiveText);
        // The lambda reads positiveListener at click time, so it may be set or changed after
        // create, but it must not be null when the button is clicked.
        positiveButton.setOnClickListener(v -> positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        if (negativeText != null) {
            Button negativeButton = dialog.findViewById(R.id.dialog_negative);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
            // Likewise negativeListener is read on click, not when the dialog is built.
            negativeButton.setOnClickListener(v -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
        }
        return dialog;
    }
}
