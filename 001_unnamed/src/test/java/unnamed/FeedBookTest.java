package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;
import stubs.books.BookStoreServer;

/**
 * A subscribed feed is updated into a book the reader opens; refresh marks nothing new the
 * second time; clean drops the book; delete drops the subscription.
 */
public class FeedBookTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void updatesAFeedIntoABookThenRefreshesCleansAndDeletesIt() throws Exception {
        BookStoreServer server = NewsSetup.start(tmp.getRoot());
        try {
            LibraryForm form = NewsSetup.libraryForm();
            Library library = ((ContentIndex) Emulator.field(form, "model")).library;
            assertTrue(library.subscribe("http://www.enews.example/feeds/world.xml"));
            form.rebuild();

            final FeedListItem before = NewsSetup.feedRow("World Wire");
            NewsSetup.libraryCommand(">> Update");
            // The list is rebuilt (new rows) once the update is done.
            Emulator.waitUntil("the feed's book is built", new Emulator.Condition() {
                public boolean holds() throws Exception {
                    FeedListItem row = NewsSetup.feedRow("World Wire");
                    return row != null && row != before && row.holder.isBook();
                }
            }, NewsSetup.WAIT);
            final FeedHolder holder = NewsSetup.feedRow("World Wire").holder;
            assertTrue(holder.feed.getItem(0).isNew);
            BookView book = new BookView(PathRegistry.getStorage(), holder.bookPath(), "", 0);
            book.open(null);
            String text = new String(book.readText(), "UTF-8");
            // The whole text is kept, to the builder's last bytes.
            assertTrue(text, text.indexOf("Night trains return</h2><p>The night trains between") > 0 && text.endsWith("</body></html>"));

            Emulator.pressItem(NewsSetup.feedRow("World Wire"), Messages.get(21));
            NewsSetup.waitForOpenBook(holder.bookPath());

            final FeedListItem refreshed = NewsSetup.feedRow("World Wire");
            refreshed.traverse(Canvas.RIGHT, 0, 0, new int[4]);
            // The list is rebuilt once the refresh is done.
            Emulator.waitUntil("the refresh is done", new Emulator.Condition() {
                public boolean holds() throws Exception {
                    FeedListItem row = NewsSetup.feedRow("World Wire");
                    return row != null && row != refreshed;
                }
            }, NewsSetup.WAIT);
            assertFalse("nothing is new the second time", holder.feed.getItem(0).isNew);

            Emulator.pressItem(NewsSetup.feedRow("World Wire"), ">> Clean");
            FeedHolder cleaned = NewsSetup.feedRow("World Wire").holder;
            assertFalse(cleaned.isBook());
            assertEquals(0, cleaned.feed.getItemCount());

            Emulator.pressItem(NewsSetup.feedRow("World Wire"), Messages.get(131));
            Emulator.press(Emulator.waitFor(InputDialog.class, NewsSetup.WAIT), Emulator.command(Emulator.current(), "OK"));
            assertNull(NewsSetup.feedRow("World Wire"));
            assertEquals(0, new Library(StorageFactory.create(), PathRegistry.getStorage(), new Downloader()).getFeeds().length);
        } finally {
            server.stop();
        }
    }

    /**
     * The feeds' parser: a name ends at "/>", a tag without attributes has none, a name inside a
     * longer one is no match, and a cut-off closing tag ends the input.
     */
    @Test
    public void parsesTagsAsWritten() {
        XmlParser parser = new XmlParser("<r v=\"1\"><link xlink:href=\"a\" href=\"b\"/><t>x</t><br/></r", true);
        StringBuffer seen = new StringBuffer();
        for (int i = 0; i < 9 && parser.next(); i++) {
            seen.append(parser.tagName).append('=').append(parser.attribute("href")).append(' ');
        }
        assertEquals("r=null link=b t=null br=null ", seen.toString());
    }
}
