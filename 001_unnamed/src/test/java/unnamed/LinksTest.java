package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;

/** E5: an internal link is followed and Previous comes back; a web link names its address. */
public class LinksTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void followsLinksAndComesBack() throws Exception {
        final ReaderCanvas reader = ReaderSetup.open(tmp.getRoot());
        final PageView engine = ReaderSetup.engine(reader);

        // The contents page links to the chapters; the second link goes to chapter two.
        ReaderSetup.action(reader, Canvas.DOWN);
        ReaderSetup.action(reader, Canvas.DOWN);
        Emulator.waitUntil("the second link", new Emulator.Condition() {
            public boolean holds() {
                return engine.cursor.getType() == 0 && ReaderSetup.shows(reader, "followLinkCommand");
            }
        }, ReaderSetup.WAIT);
        ReaderSetup.action(reader, Canvas.FIRE);
        Emulator.waitUntil("chapter two", new Emulator.Condition() {
            public boolean holds() {
                return engine.pages.getCurrentPage() > 5 && ReaderSetup.shows(reader, "prevCommand");
            }
        }, ReaderSetup.WAIT);
        ReaderSetup.command(reader, "prevCommand");
        ReaderSetup.waitPage(engine, 1);

        ReaderSetup.action(reader, Canvas.RIGHT);
        ReaderSetup.waitPage(engine, 2);
        ReaderSetup.action(reader, Canvas.DOWN);
        Emulator.waitUntil("the web link", new Emulator.Condition() {
            public boolean holds() {
                return engine.cursor.getType() == 1 && ReaderSetup.shows(reader, "followLinkCommand");
            }
        }, ReaderSetup.WAIT);
        assertEquals("http://www.example.com/book", engine.cursor.getUrl());
    }
}
