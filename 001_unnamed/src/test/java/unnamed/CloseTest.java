/*
 * Opens a book, presses Back and checks that the library comes up, that it records the book's path
 * as the last book, and that the view's book path is null afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralvavex.j2me.gui.MainMidlet;

import harness.Emulator;

/** Closing the reader goes back to the library, which remembers the book. */
public class CloseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void closesToTheLibrary() throws Exception {
        ReaderCanvas reader = ReaderSetup.open(tmp.getRoot());
        // Read before closing, because closing clears this path.
        String path = ReaderSetup.engine(reader).book.path;
        ReaderSetup.command(reader, "backCommand");
        Emulator.waitFor(LibraryForm.class, ReaderSetup.WAIT);
        assertEquals(path, ((MainMidlet) Emulator.midlet()).library.lastBook);
        assertEquals(null, ReaderSetup.engine(reader).book.path);
    }
}
