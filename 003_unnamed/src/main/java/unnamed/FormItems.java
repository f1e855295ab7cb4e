package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Makes the form items of the program's forms. layout is an lcdui Item layout (for example 256
 * newline before, 512 newline after); fontStyle and fontSize are Font constants.
 */
public class FormItems {

    public static StringItem createStringItem(String label, String text, int layout,
            int fontStyle, int fontSize) {
        StringItem item = new StringItem(label, text);
        item.setLayout(layout);
        item.setFont(Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize));
        return item;
    }

    public static TextField createTextField(String label, String text, int layout, int maxSize,
            int constraints) {
        TextField field = new TextField(label, text, maxSize, constraints);
        field.setLayout(layout);
        return field;
    }

    /** A bold caption on a line of its own. */
    public static StringItem createLabel(String text) {
        return createStringItem(null, text, StringItem.LAYOUT_NEWLINE_BEFORE
                | StringItem.LAYOUT_NEWLINE_AFTER, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    /** Plain text on a line of its own. */
    public static StringItem createText(String text) {
        return createStringItem(null, text, StringItem.LAYOUT_NEWLINE_BEFORE
                | StringItem.LAYOUT_NEWLINE_AFTER, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    public static void focus(javax.microedition.lcdui.Item item) {
        Screens.getDisplay().setCurrentItem(item);
    }
}
