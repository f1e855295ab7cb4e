package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;

/**
 * Selected words become a clip that opens as a book (and Return comes back; a clip that can't be
 * read shows an alert over the book); a highlight stays.
 */
public class ClipsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void clipsAndHighlights() throws Exception {
        final ReaderCanvas reader = ReaderSetup.open(tmp.getRoot());
        final PageView engine = ReaderSetup.engine(reader);
        final String book = engine.book.path;
        ReaderSetup.action(reader, Canvas.RIGHT);
        ReaderSetup.waitPage(engine, 2);

        // A clip whose file is gone when it is picked: its alert stays over the book.
        ClipsList clips = takeClip(reader);
        BookInfo gone = (BookInfo) ((ContentEntry[]) Emulator.field(clips, "clips"))[0];
        assertTrue(new File(Emulator.fileSystemRoot(tmp.getRoot()), gone.path).delete());
        ReaderSetup.select(clips, 0);
        ReaderSetup.onEventThread(() -> { });
        assertTrue(Emulator.describe(Emulator.current()), Emulator.current() instanceof Alert);
        assertEquals(book, engine.book.path);
        Emulator.display().setCurrent(reader);
        Emulator.waitUntil("the book again", () -> Emulator.current() == reader, ReaderSetup.WAIT);

        clips = takeClip(reader);
        assertEquals(1, clips.size());
        ReaderSetup.select(clips, 0);
        Emulator.waitUntil("the clip open", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() == reader && engine.book.path.indexOf("clip") >= 0 && ReaderSetup.shows(reader, "returnCommand");
            }
        }, ReaderSetup.WAIT);
        ReaderSetup.command(reader, "returnCommand");
        Emulator.waitUntil("the book again", new Emulator.Condition() {
            public boolean holds() {
                return book.equals(engine.book.path);
            }
        }, ReaderSetup.WAIT);

        // Highlight: start a selection, turn it into a highlight, extend it and end it.
        ReaderSetup.action(reader, Canvas.FIRE);
        Emulator.waitUntil("marking", new Emulator.Condition() {
            public boolean holds() {
                return ReaderSetup.shows(reader, "highlightCommand");
            }
        }, ReaderSetup.WAIT);
        ReaderSetup.command(reader, "highlightCommand");
        ReaderSetup.action(reader, Canvas.RIGHT);
        ReaderSetup.action(reader, Canvas.FIRE);
        Emulator.waitUntil("the highlight kept", new Emulator.Condition() {
            public boolean holds() {
                return !engine.selector.isActive() && ReaderSetup.shows(reader, "markCommand");
            }
        }, ReaderSetup.WAIT);
        int highlight = engine.layout.getSettings().highlight;
        int[] pixels = Emulator.paint(reader);
        int marked = 0;
        for (int i = 0; i < pixels.length; i++) {
            marked += (pixels[i] & 0xffffff) == highlight ? 1 : 0;
        }
        assertTrue(marked > 50);
    }

    /** Selects from the first word to the third on the page into a clip. */
    private static ClipsList takeClip(ReaderCanvas reader) {
        ReaderSetup.action(reader, Canvas.FIRE);
        ReaderSetup.action(reader, Canvas.RIGHT);
        ReaderSetup.action(reader, Canvas.RIGHT);
        ReaderSetup.action(reader, Canvas.FIRE);
        return Emulator.waitFor(ClipsList.class, ReaderSetup.WAIT);
    }
}
