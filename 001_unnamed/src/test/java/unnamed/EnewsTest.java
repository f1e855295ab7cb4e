/*
 * Runs the e-news directory against a stub server in four flows, each started afresh from the
 * library command: subscribing to a channel of a genre, two keyword searches, adding a feed by
 * address, and an address that gives no feed. Screens are waited for, and rows are picked by their
 * text. The server is stopped in finally, so a failing step does not leave it running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;
import stubs.books.BookStoreServer;

/**
 * The e-news directory: a genre's channels, a keyword search, subscribing, a feed by URL, and
 * an address that gives no feed.
 */
public class EnewsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void subscribesFromTheDirectoryAndByAddress() throws Exception {
        BookStoreServer server = NewsSetup.start(tmp.getRoot());
        try {
            NewsSetup.libraryCommand(Messages.get(130));
            EnewsMenu menu = Emulator.waitFor(EnewsMenu.class, NewsSetup.WAIT);
            NewsSetup.choose(menu, Messages.get(186));
            NewsSetup.choose(menu, "News (1)");
            NewsSetup.choose(Emulator.waitFor(ResultsList.class, NewsSetup.WAIT), "World Wire");
            // Subscribing must add the channel to the library as a row with the channel's name.
            NewsSetup.waitForFeedRow("World Wire");

            NewsSetup.libraryCommand(Messages.get(130));
            NewsSetup.choose(Emulator.waitFor(EnewsMenu.class, NewsSetup.WAIT), Messages.get(187));
            SearchForm search = Emulator.waitFor(SearchForm.class, NewsSetup.WAIT);
            ((TextField) search.get(0)).setString("tech");
            // The form's command builds a ResultsList from a new EnewsClient, with the typed text
            // as the keywords.
            Emulator.press(Messages.get(187));
            ResultsList hits = Emulator.waitFor(ResultsList.class, NewsSetup.WAIT);
            // ResultsList fills on a background thread and sets its select command only after
            // every row is appended. A select command other than the default therefore shows that
            // the search is done and the row count is final.
            Emulator.waitUntil("the search is done", () -> NewsSetup.selectCommand(hits) != List.SELECT_COMMAND, NewsSetup.WAIT);
            assertTrue(Emulator.rows(hits).toString(), hits.size() == 1 && hits.getString(0).equals("Tech Notes"));

            // Every word of a search reaches the directory, not only those before a space.
            NewsSetup.libraryCommand(Messages.get(130));
            NewsSetup.choose(Emulator.waitFor(EnewsMenu.class, NewsSetup.WAIT), Messages.get(187));
            ((TextField) Emulator.waitFor(SearchForm.class, NewsSetup.WAIT).get(0)).setString("tech wire");
            Emulator.press(Messages.get(187));
            ResultsList none = Emulator.waitFor(ResultsList.class, NewsSetup.WAIT);
            Emulator.waitUntil("the search is done", () -> NewsSetup.selectCommand(none) != List.SELECT_COMMAND, NewsSetup.WAIT);
            assertEquals(Emulator.rows(none).toString(), 0, none.size());

            NewsSetup.libraryCommand(Messages.get(130));
            NewsSetup.choose(Emulator.waitFor(EnewsMenu.class, NewsSetup.WAIT), Messages.get(188));
            FeedForm address = Emulator.waitFor(FeedForm.class, NewsSetup.WAIT);
            ((TextField) address.get(0)).setString("http://www.enews.example/feeds/tech.xml");
            // A feed added by its address must show up as its own library row, named after the
            // feed.
            Emulator.press(Messages.get(188));
            NewsSetup.waitForFeedRow("Tech Notes");

            // An address that gives no feed is refused with an error, and nothing is added.
            NewsSetup.libraryCommand(Messages.get(130));
            NewsSetup.choose(Emulator.waitFor(EnewsMenu.class, NewsSetup.WAIT), Messages.get(188));
            address = Emulator.waitFor(FeedForm.class, NewsSetup.WAIT);
            ((TextField) address.get(0)).setString("http://www.enews.example/articles/trains.html");
            Emulator.press(Messages.get(188));
            assertEquals(Messages.get(14), Emulator.waitFor(Alert.class, NewsSetup.WAIT).getString());
            // One row is subtracted for the status row at the end; the two feeds added earlier are
            // all that remain, so the bad address added nothing.
            assertEquals(2, NewsSetup.libraryForm().size() - 1);
        } finally {
            server.stop();
        }
    }
}
