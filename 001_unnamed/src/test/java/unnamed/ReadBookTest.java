package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;

/**
 * A book (PalmDOC-compressed) opens from the library, shows its text, and turns pages
 * forwards and back.
 */
public class ReadBookTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensTheBookAndTurnsPages() throws Exception {
        // The book's text records are PalmDOC-compressed here.
        ReaderSetup.putBook(tmp.getRoot(), "testbook.prc", ReaderSetup.compressed(ReaderSetup.book()));
        ReaderSetup.openRow(ReaderSetup.start(tmp.getRoot()), 0);
        ReaderSetup.command(Emulator.waitFor(ContentsScreen.class, ReaderSetup.WAIT), "backCommand");
        ReaderCanvas reader = Emulator.waitFor(ReaderCanvas.class, ReaderSetup.WAIT);
        PageView engine = ReaderSetup.engine(reader);
        assertEquals("Test Book", engine.book.statusText);
        // The whole text came out of the records: the last word is the book's last.
        SplitItem last = null;
        for (int i = 0; i < engine.layout.all.runs.size(); i++) {
            if (engine.layout.all.runs.elementAt(i) instanceof SplitItem) {
                last = (SplitItem) engine.layout.all.runs.elementAt(i);
            }
        }
        assertEquals("end.", new String(last.chars, 0, last.source.end));
        assertTrue(engine.pages.getPageCount() > 3);
        assertEquals(1, engine.pages.getCurrentPage());

        ReaderSetup.action(reader, Canvas.RIGHT);
        ReaderSetup.action(reader, Canvas.RIGHT);
        ReaderSetup.waitPage(engine, 3);
        int position = engine.pages.getPosition();
        assertTrue(position > 0);
        ReaderSetup.action(reader, Canvas.LEFT);
        ReaderSetup.waitPage(engine, 2);
        assertTrue(engine.pages.getPosition() < position);

        // The page shows text in the foreground colour.
        int foreground = engine.layout.getSettings().foreground;
        int[] pixels = Emulator.paint(reader);
        int text = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) == foreground) {
                text++;
            }
        }
        assertTrue(text > 100);
    }
}
