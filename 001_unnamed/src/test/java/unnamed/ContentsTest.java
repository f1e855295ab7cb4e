/*
 * Opens a stored test book from the first library row, which shows its contents, and picks the
 * second chapter; the reader must open at the page that row names. It then goes to page 2, tries
 * page 999 and expects the refusal alert with the page unchanged, and finally goes back to the
 * start and opens the contents again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;

/** The contents open a chapter; go to page (a wrong number is refused); go to the start. */
public class ContentsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void contentsAndPages() throws Exception {
        ReaderSetup.putBook(tmp.getRoot(), "testbook.prc", ReaderSetup.book());
        ReaderSetup.openRow(ReaderSetup.start(tmp.getRoot()), 0);
        ContentsScreen contents = Emulator.waitFor(ContentsScreen.class, ReaderSetup.WAIT);
        assertEquals(2, contents.size());
        // The row gives the chapter's page: "Chapter Two (n)".
        String row = contents.getString(1);
        ReaderSetup.select(contents, 1);
        ReaderCanvas reader = Emulator.waitFor(ReaderCanvas.class, ReaderSetup.WAIT);
        PageView engine = ReaderSetup.engine(reader);
        assertEquals(row, "Chapter Two (" + engine.pages.getCurrentPage() + ")");

        goToPage(reader, "2");
        ReaderSetup.waitPage(engine, 2);
        goToPage(reader, "999");
        assertEquals(Messages.get(59), Emulator.waitFor(Alert.class, ReaderSetup.WAIT).getString());
        assertEquals(2, engine.pages.getCurrentPage());
        // The alert replaced the reader on the display, so the reader is shown again before its
        // next command.
        Emulator.display().setCurrent(reader);

        ReaderSetup.command(reader, "goToStartCommand");
        ReaderSetup.waitPage(engine, 1);
        ReaderSetup.command(reader, "contentsCommand");
        Emulator.waitFor(ContentsScreen.class, ReaderSetup.WAIT);
    }

    private static void goToPage(ReaderCanvas reader, String page) {
        ReaderSetup.command(reader, "goToPageCommand");
        // The dialog's first item is the page field; OK submits what was typed there.
        InputDialog dialog = Emulator.waitFor(InputDialog.class, ReaderSetup.WAIT);
        ((TextField) dialog.get(0)).setString(page);
        ReaderSetup.command(dialog, "okCommand");
    }
}
