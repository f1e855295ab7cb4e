package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shows a message until the user presses OK, which pops it off the screen stack (so pushing it
 * returns to the screen below, and replacing a form with it returns to the screen under that
 * form).
 */
public class NoticeScreen extends Form implements CommandListener {

    private static Command okCommand = CommandFactory.create("ok", Command.OK, 10, ' ');

    public NoticeScreen(String message) {
        super(Labels.title);
        append(FormItems.createText(message));
        addCommand(okCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        Screens.pop();
    }
}
