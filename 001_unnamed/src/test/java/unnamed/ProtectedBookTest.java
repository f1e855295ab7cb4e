package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;

/**
 * A book bound to other devices is refused (no PID here, so message 20); a password book
 * asks for its password, off the event thread, and is refused.
 */
public class ProtectedBookTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void protectedBooksAreRefused() throws Exception {
        byte[] book = ReaderSetup.book();
        // The encryption type is record 0's u16 at offset 12; record 0 starts at the offset the
        // first record entry (at 78) gives.
        int record0 = (book[80] & 0xff) << 8 | book[81] & 0xff;
        book[record0 + 13] = 2;
        ReaderSetup.putBook(tmp.getRoot(), "a-locked.prc", book);
        book[record0 + 13] = 1;
        ReaderSetup.putBook(tmp.getRoot(), "b-password.prc", book);
        LibraryForm library = ReaderSetup.start(tmp.getRoot());

        ReaderSetup.openRow(library, row(library, "a-locked.prc"));
        Alert refusal = Emulator.waitFor(Alert.class, ReaderSetup.WAIT);
        assertEquals(Messages.get(20), refusal.getString());
        Emulator.press(refusal, Emulator.commands(refusal).elementAt(0));
        Emulator.waitFor(LibraryForm.class, ReaderSetup.WAIT);

        ReaderSetup.openRow(library, row(library, "b-password.prc"));
        InputDialog password = Emulator.waitFor(InputDialog.class, ReaderSetup.WAIT);
        Emulator.press(password, (Command) Emulator.field(password, "okCommand"));
        assertEquals(Messages.get(35), Emulator.waitFor(Alert.class, ReaderSetup.WAIT).getString());
    }

    private static int row(LibraryForm library, String name) {
        for (int i = 0; ; i++) {
            if (((BookListItem) library.get(i)).getBook().path.endsWith(name)) {
                return i;
            }
        }
    }
}
