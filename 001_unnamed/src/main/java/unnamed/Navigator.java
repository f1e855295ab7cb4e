/*
 * Lists search hits as "page: location" rows, keeping each SearchHit in a Vector at the same index
 * as its row, so a chosen row maps straight back to its hit. Choosing a row hands that hit to the
 * reader's openDocument; Back, or a select with no row chosen, hands it null.
 */
package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** The hits of a search in the book; selecting one goes to it, Back returns to the page. */
public final class Navigator extends List implements CommandListener {
    private final ReaderCanvas reader;
    private final Vector hits = new Vector();
    private final Command backCommand = new Command(Messages.get(1), Command.BACK, 1);

    public Navigator(MainMidlet midlet, ReaderCanvas reader) {
        super(Messages.get(53), List.IMPLICIT);
        this.reader = reader;
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void addHit(SearchHit hit) {
        hits.addElement(hit);
        append(hit.page + ": " + hit.location, null);
    }

    public final void commandAction(Command c, Displayable d) {
        // In an IMPLICIT list, choosing a row fires List.SELECT_COMMAND, so this branch is the
        // only path that opens a hit.
        if (c == List.SELECT_COMMAND && getSelectedIndex() >= 0) {
            reader.openDocument((SearchHit) hits.elementAt(getSelectedIndex()));
        } else {
            reader.openDocument(null);
        }
    }
}
