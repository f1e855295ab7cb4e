package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** The contents of the open book; selecting an entry goes to it, Back returns to the page. */
public final class ContentsScreen extends List implements CommandListener {
    private final ReaderCanvas reader;
    private final Vector hits = new Vector();
    private final Command backCommand = new Command(Messages.get(1), Command.BACK, 1);

    public ContentsScreen(MainMidlet midlet, ReaderCanvas reader, ResultCursor cursor) {
        super(Messages.get(41), List.IMPLICIT);
        this.reader = reader;
        for (SearchHit hit = cursor.first(); hit != null; hit = cursor.hasNext() ? cursor.next() : null) {
            hits.addElement(hit);
            append(hit.location + " (" + hit.page + ")", null);
        }
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND && getSelectedIndex() >= 0) {
            reader.openDocument((SearchHit) hits.elementAt(getSelectedIndex()));
        } else {
            reader.openDocument(null);
        }
    }
}
