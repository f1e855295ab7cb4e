package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The help screen, opened by the feed list's help command: how adding feeds and folders and the
 * other commands work.
 */
public class HelpScreen extends Form implements CommandListener {

    private static Command backCommand = CommandFactory.create("back", Command.BACK, 10, ' ');

    public HelpScreen() {
        super(Strings.get("help"));
        append(FormItems.createText(Strings.get("help.text")));
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        Screens.pop();
    }
}
