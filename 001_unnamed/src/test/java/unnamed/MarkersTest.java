/*
 * Adds a bookmark and a note through the reader's commands, edits the note, then restarts the
 * viewer to check that both markers were kept on the page. Last it removes them. Each action swaps
 * the reader's commands, so the test waits for the swapped command rather than for the action
 * itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;

/** A bookmark and a note are added, the note edited, both kept across a restart and removed. */
public class MarkersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bookmarksAndNotes() throws Exception {
        ReaderCanvas reader = ReaderSetup.open(tmp.getRoot());
        ReaderSetup.command(reader, "markCommand");
        // Once the page is marked, the reader offers unmarkCommand in place of markCommand.
        waitForCommand(reader, "unmarkCommand");
        ReaderSetup.command(reader, "addNoteCommand");
        InputDialog dialog = Emulator.waitFor(InputDialog.class, ReaderSetup.WAIT);
        ((TextField) dialog.get(0)).setString("first note");
        ReaderSetup.command(dialog, "okCommand");
        // With a note on the page, removeNoteCommand is offered.
        waitForCommand(reader, "removeNoteCommand");

        ReaderSetup.command(reader, "editNoteCommand");
        NoteEditor editor = Emulator.waitFor(NoteEditor.class, ReaderSetup.WAIT);
        assertEquals("first note", editor.getString());
        editor.setString("edited note");
        ReaderSetup.command(editor, "saveCommand");
        Emulator.waitFor(ReaderCanvas.class, ReaderSetup.WAIT);

        // A new start of the viewer finds both markers on the page.
        ReaderSetup.openRow(ReaderSetup.start(tmp.getRoot()), 0);
        // Opening the book again shows its contents first; Back leaves that screen for the reader.
        ReaderSetup.command(Emulator.waitFor(ContentsScreen.class, ReaderSetup.WAIT), "backCommand");
        reader = Emulator.waitFor(ReaderCanvas.class, ReaderSetup.WAIT);
        Marker[] marks = ReaderSetup.engine(reader).markers.getCurrent();
        // Two markers are on the current page, the bookmark and the note, with the note second.
        assertEquals(2, marks.length);
        assertEquals("edited note", marks[1].text);

        ReaderSetup.command(reader, "editNoteCommand");
        ReaderSetup.command(Emulator.waitFor(NoteEditor.class, ReaderSetup.WAIT), "removeCommand");
        waitForCommand(reader, "addNoteCommand");
        ReaderSetup.command(reader, "unmarkCommand");
        waitForCommand(reader, "markCommand");
        assertEquals(0, ReaderSetup.engine(reader).markers.getCurrent().length);
    }

    /**
     * A command counts as shown only while the reader is the current screen and offers it.
     */
    private static void waitForCommand(final ReaderCanvas reader, final String field) {
        Emulator.waitUntil(field + " shown", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() == reader && ReaderSetup.shows(reader, field);
            }
        }, ReaderSetup.WAIT);
    }
}
