/*
 * Two static lists kept in step: the value at index i belongs to the button at index i.
 */
package common.ui.buttons;

import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/** The account page's option buttons and the image URL of each. */
public class ButtonRegistry {
    public static List<Button> buttons = new ArrayList<>();
    public static List<String> buttonValues = new ArrayList<>();
}
