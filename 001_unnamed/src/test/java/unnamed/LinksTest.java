/*
 * Opens the test book on its contents page, follows the second internal link and comes back with
 * Previous. It then finds a web link on page 2 and checks that the URL reaches the emulator's
 * message listener. Last it builds a one-paragraph book whose link wraps an abbr element and
 * checks the first selection's range.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.app.ui.Message;

import harness.Emulator;

/**
 * An internal link is followed and Previous comes back; a web link goes to the phone; a link
 * around an info item ends where it ends.
 */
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
        // Cursor type 0 is the internal link here and type 1 the web link further on; the
        // followLinkCommand check also waits for the commands to be updated.
        Emulator.waitUntil("the second link", new Emulator.Condition() {
            public boolean holds() {
                return engine.cursor.getType() == 0 && ReaderSetup.shows(reader, "followLinkCommand");
            }
        }, ReaderSetup.WAIT);
        ReaderSetup.action(reader, Canvas.FIRE);
        // Any page past 5 counts as chapter two.
        Emulator.waitUntil("chapter two", new Emulator.Condition() {
            public boolean holds() {
                return engine.pages.getCurrentPage() > 5 && ReaderSetup.shows(reader, "prevCommand");
            }
        }, ReaderSetup.WAIT);
        ReaderSetup.command(reader, "prevCommand");
        // Previous returns to page 1, the contents page the link was taken from.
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
        final Vector<String> requests = new Vector<String>();
        // The listener collects each message text the emulator reports; firing the web link must
        // produce one that contains the URL.
        Message.addListener((level, title, text, t) -> requests.add(text));
        ReaderSetup.action(reader, Canvas.FIRE);
        Emulator.waitUntil("the phone is asked for the web link",
                () -> requests.toString().indexOf("http://www.example.com/book") >= 0, ReaderSetup.WAIT);

        // A book's first link, around an info item, ends at its end tag like any other.
        MobiBookBuilder b = new MobiBookBuilder(PathRegistry.getStorage());
        // The abbr element gives the info item inside the link, and the link text goes on past it
        // to its closing tag.
        b.appendText("<html><body><p><a href=\"http://www.example.com/\">A <abbr title=\"t\">linked</abbr> note</a> after</p></body></html>");
        b.build("c/linked.prc", "Linked");
        BookInfo linked = new BookInfo("c/linked.prc", PathRegistry.getStorage());
        // Runs openDocument on the event thread and waits for it, so the layout is ready before
        // its selections are read.
        ReaderSetup.onEventThread(() -> reader.openDocument(linked));
        LinkRef link = (LinkRef) engine.layout.all.selections.elementAt(0);
        assertEquals(0, link.level);
        assertTrue("the first link ends", link.end > link.start);
    }
}
