package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * A list of search results (SearchScreen, ResultsList). The search runs in a background thread and
 * its results are shown by their text; a row can be chosen only once the list is filled. Back
 * returns to the screen shown before.
 */
abstract class SearchList extends List implements CommandListener {

    private Command backCommand = new Command(Messages.get(1), Command.BACK, 1);
    private Command selectCommand = new Command(Messages.get(10), Command.ITEM, 1);
    protected final MainMidlet midlet;
    private Displayable previousScreen;
    private Object[] results = null;

    SearchList(MainMidlet midlet, String title) {
        super(title, Choice.IMPLICIT);
        this.midlet = midlet;
        this.previousScreen = Display.getDisplay(midlet).getCurrent();
        addCommand(backCommand);
        setCommandListener(this);
    }

    protected final void fill() {
        new Thread() {
            public void run() {
                Object[] found = search();
                for (int i = 0; i < found.length; i++) {
                    append(found[i].toString(), null);
                }
                results = found;
                setSelectCommand(selectCommand);
            }
        }.start();
    }

    protected abstract Object[] search();

    protected abstract void choose(Object result);

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            Display.getDisplay(midlet).setCurrent(previousScreen);
        } else if (command == selectCommand && getSelectedIndex() >= 0) {
            choose(results[getSelectedIndex()]);
        }
    }
}
