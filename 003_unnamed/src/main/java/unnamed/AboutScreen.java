/*
 * Builds a form with the program's title, a version line and the about text. Its single back
 * command pops the form off the screen stack.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The program's name, its version (the suite's MIDlet-Version) and what it does.
 */
public class AboutScreen extends Form implements CommandListener {

    private static Command backCommand = CommandFactory.create("back", Command.BACK, 10, ' ');

    public AboutScreen() {
        super(Strings.get("about"));
        append(FormItems.createLabel(Labels.title));
        String version = Screens.getMidlet().getAppProperty("MIDlet-Version");
        // getAppProperty returns null when the suite sets no MIDlet-Version, so the version line
        // is left out instead of reading "null".
        if (version != null) {
            append(FormItems.createText(Strings.get("version") + " " + version));
        }
        append(FormItems.createText(Strings.get("about.text")));
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Any command pops the form; back is the only command this class adds.
     */
    public void commandAction(Command c, Displayable d) {
        Screens.pop();
    }
}
