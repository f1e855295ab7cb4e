package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Makes commands labelled with the text of a string key.
 */
public class CommandFactory {

    /**
     * shortcut is a key hint for phones that show one; MIDP commands have none, so it is unused.
     */
    public static Command create(String key, int type, int priority, char shortcut) {
        return new Command(Strings.get(key), type, priority);
    }

    /**
     * Sets the icon shown in a screen's title. MIDP 2.0 has no title icon, so this does nothing
     * on a plain MIDP phone.
     */
    public static void setTitleIcon(Displayable d, Image icon) {
    }
}
