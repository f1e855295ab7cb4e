/*
 * Builds a search form for one book: a text field and, when there are any, that book's earlier
 * searches, newest first. The searches live in a static table keyed by book name, so every screen
 * made for the same book shares them. The search command sends the chosen text and the stored
 * search options to the reader; any other command shows the reader again.
 */
package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the text to search in the book, offering the book's previous searches of this session,
 * and starts the search with the search preferences.
 */
public final class HistoryScreen extends Form implements CommandListener {
    /** Previous searches by book name. */
    private static final Hashtable histories = new Hashtable();

    private final MainMidlet midlet;
    private final ReaderCanvas reader;
    private final Vector history;
    private final TextField textField;
    private final ChoiceGroup previous;
    private final Command searchCommand = new Command(Messages.get(53), Command.OK, 1);
    private final Command backCommand = new Command(Messages.get(1), Command.BACK, 2);

    public HistoryScreen(MainMidlet midlet, ReaderCanvas reader, String bookName, String lastSearch) {
        super(Messages.get(53));
        this.midlet = midlet;
        this.reader = reader;
        Vector h = (Vector) histories.get(bookName);
        if (h == null) {
            h = new Vector();
            histories.put(bookName, h);
        }
        history = h;
        // lastSearch must not be null; an empty one is skipped, and one already listed is not
        // added twice.
        if (lastSearch.length() > 0 && !history.contains(lastSearch)) {
            history.addElement(lastSearch);
        }
        textField = new TextField(Messages.get(53), "", 50, TextField.ANY);
        append(textField);
        previous = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        // The vector holds the oldest search first, so walking it backwards puts the newest at the
        // top.
        for (int i = history.size() - 1; i >= 0; i--) {
            previous.append((String) history.elementAt(i), null);
        }
        // An empty group is left off the form; commandAction checks its size before it reads a
        // selection.
        if (previous.size() > 0) {
            append(previous);
        }
        addCommand(searchCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c != searchCommand) {
            Display.getDisplay(midlet).setCurrent(reader);
            return;
        }
        // A text typed wins over the previous search chosen.
        String what = textField.getString().trim();
        if (what.length() == 0 && previous.size() > 0) {
            what = previous.getString(previous.getSelectedIndex());
        }
        if (what.length() == 0) {
            return;
        }
        // Removing and then adding moves a repeated search to the newest end instead of listing it
        // twice, e.g. [a, b, c] with a searched again gives [b, c, a].
        history.removeElement(what);
        history.addElement(what);
        Preferences prefs = midlet.library;
        reader.startSearch(what, prefs.searchOption, prefs.wholeWord, prefs.matchCase);
    }
}
