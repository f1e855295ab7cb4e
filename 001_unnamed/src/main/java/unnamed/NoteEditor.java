package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Edits the note of the page, or writes a new one when the page has none. Save reports the note
 * through onMarkerAdded; Remove deletes it.
 */
public final class NoteEditor extends TextBox implements CommandListener {
    private final MainMidlet midlet;
    private final ReaderCanvas reader;
    private final PageView.Markers markers;
    private final Marker note;
    private final Command saveCommand = new Command(Messages.get(85), Command.OK, 1);
    private final Command removeCommand = new Command(Messages.get(50), Command.ITEM, 2);
    private final Command backCommand = new Command(Messages.get(1), Command.BACK, 3);

    public NoteEditor(MainMidlet midlet, ReaderCanvas reader, PageView.Markers markers, Marker marker) {
        super(Messages.get(48), "", 100, TextField.ANY);
        this.midlet = midlet;
        this.reader = reader;
        this.markers = markers;
        // A bookmark has no text to edit, so a new note is written beside it.
        this.note = marker != null && marker.type == 2 ? marker : null;
        if (note != null) {
            setString(note.text);
            addCommand(removeCommand);
        }
        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == saveCommand) {
            Marker m = note != null ? note : new Marker(2, markers.getPosition(), "");
            m.text = getString();
            Display.getDisplay(midlet).setCurrent(reader);
            reader.onMarkerAdded(m);
        } else {
            if (c == removeCommand) {
                markers.remove(note);
            }
            Display.getDisplay(midlet).setCurrent(reader);
            reader.refreshDisplay();
        }
    }
}
