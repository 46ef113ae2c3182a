/*
 * Dismissal comes entirely from UpdateLaterListener.onClick.
 */
package app.ui;

/** Closes the about dialog. */
public class AboutCloseListener extends UpdateLaterListener {
    public AboutCloseListener(SettingFragment page) {
        super(page);
    }
}
