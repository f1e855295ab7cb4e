package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shown while a task works. Its cancel command fires CancelEvent to the
 * listener, which removes this screen and stops its task.
 */
public class WaitScreen extends Form implements CommandListener, EventEmitter {

    private static Command cancelCommand = CommandFactory.create("cancel", Command.CANCEL, 10,
            ' ');

    private EventListener listener;

    public WaitScreen() {
        super(Strings.get("please.wait"));
        append(new ProgressBarItem(null));
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    public void commandAction(Command c, Displayable d) {
        if (listener != null) {
            listener.onEvent(this, new CancelEvent());
        }
    }
}
