package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.ralvavex.j2me.gui.MainMidlet;

/**
 * A question or an input form with OK and Cancel. When either is pressed the screen shown before
 * comes back and the listener is told, with the dialog's code, whether the user accepted it.
 */
public final class InputDialog extends Form implements CommandListener {
    /** Field types: any text, digits only, hidden text. */
    public static final int TEXT = TextField.ANY;
    public static final int NUMERIC = TextField.NUMERIC;
    public static final int PASSWORD = TextField.PASSWORD;

    /** What the dialog is about, for the listener. */
    public Object target = null;

    private final MainMidlet midlet;
    private final int code;
    private final int type;
    private final InputListener listener;
    private TextField field = null;
    private Displayable previous = null;
    private final Command okCommand = new Command("OK", Command.OK, 1);
    private final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

    public InputDialog(MainMidlet midlet, int code, String title, int type, InputListener listener) {
        super(title);
        this.midlet = midlet;
        this.code = code;
        this.type = type;
        this.listener = listener;
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public final void addField(String label, String text, int maxSize) {
        field = new TextField(label, text, maxSize, type);
        append(field);
    }

    public final void setPrompt(String text) {
        append(text);
    }

    /** The text typed in, "" when the dialog has no field. */
    public final String getText() {
        return field != null ? field.getString() : "";
    }

    public final void show() {
        previous = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        midlet.showScreen(previous);
        listener.onDialogResult(code, command == okCommand, this);
    }
}
