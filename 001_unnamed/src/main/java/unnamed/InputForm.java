/*
 * Shows one text field under a fixed title, with Back and an OK command labelled like the field.
 * Back returns to the screen that was current when the form was built, so the form must be built
 * while that screen is showing. OK passes the field's text, untrimmed, to the subclass's submit.
 */
package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * One text field of the e-news menu (SearchForm, FeedForm) with Back, which returns to the screen
 * shown before, and a command that hands the text on.
 */
abstract class InputForm extends Form implements CommandListener {

    private Command backCommand = new Command(Messages.get(1), Command.BACK, 1);
    private Command okCommand;
    private TextField field;
    protected final MainMidlet midlet;
    protected final Library library;
    private Displayable previousScreen;

    InputForm(MainMidlet midlet, Library library, String label, String text, int maxSize, int constraints) {
        super(Messages.get(183));
        this.midlet = midlet;
        this.library = library;
        this.previousScreen = Display.getDisplay(midlet).getCurrent();
        okCommand = new Command(label, Command.OK, 1);
        field = new TextField(label, text, maxSize, constraints);
        append(field);
        addCommand(backCommand);
        addCommand(okCommand);
        setCommandListener(this);
    }

    protected abstract void submit(String text);

    /**
     * OK leaves this form on screen; changing the display after submit is up to the subclass.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            Display.getDisplay(midlet).setCurrent(previousScreen);
        } else if (command == okCommand) {
            submit(field.getString());
        }
    }
}
