/*
 * Writes a file that is not a book beside the test book and starts the viewer. Both files appear
 * as rows, the unreadable one with kind -1, followed by a status row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;

/** Start-up lists the books found in the books folder, a file it cannot read as an error row. */
public class LibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startsIntoTheLibraryOfTheBooksFound() throws Exception {
        File folder = new File(Emulator.fileSystemRoot(tmp.getRoot()), LibrarySetup.BOOKS);
        folder.mkdirs();
        FileOutputStream junk = new FileOutputStream(new File(folder, "broken.prc"));
        junk.write("not a book".getBytes());
        junk.close();

        LibraryForm form = LibrarySetup.start(tmp.getRoot(), true);

        assertEquals("two book rows and the status row", 3, form.size());
        BookInfo first = ((BookListItem) form.get(0)).getBook();
        BookInfo second = ((BookListItem) form.get(1)).getBook();
        // The test does not rely on the order of the two book rows, so kind -1 decides which one
        // is the broken file.
        BookInfo good = first.kind == -1 ? second : first;
        BookInfo bad = first.kind == -1 ? first : second;
        assertEquals("Test Book", good.statusText);
        assertEquals(-1, bad.kind);
        assertTrue(bad.path.endsWith("broken.prc"));
        StatusItem status = (StatusItem) form.get(2);
        // The count is 2 because the broken file is counted along with the real book.
        assertEquals("2 " + Messages.get(133), Emulator.field(status, "text"));
        assertSame(form, Emulator.current());
    }
}
