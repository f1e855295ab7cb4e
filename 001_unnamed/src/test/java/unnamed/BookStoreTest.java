/*
 * Walks the book store end to end against a stub server. It opens the categories from the library,
 * picks a genre and then a book from the search list, checks the cover and summary on the detail
 * form, downloads the book and waits for the reader to open it. The server is stopped in finally,
 * so a failing step does not leave it running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;
import stubs.books.BookStoreServer;

/** The book store, from its categories to a downloaded book open in the reader. */
public class BookStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void browsesByGenreDownloadsABookAndOpensIt() throws Exception {
        BookStoreServer server = NewsSetup.start(tmp.getRoot());
        try {
            NewsSetup.libraryCommand(">>bkStore");
            CategoryList categories = Emulator.waitFor(CategoryList.class, NewsSetup.WAIT);
            NewsSetup.choose(categories, Messages.get(165));
            NewsSetup.choose(categories, "Science & fiction");
            // The search screen lists hits by their text, so the book is picked by its title.
            NewsSetup.choose(Emulator.waitFor(SearchScreen.class, NewsSetup.WAIT), "The Clockwork Harbour");

            BookDetailForm details = Emulator.waitFor(BookDetailForm.class, NewsSetup.WAIT);
            Command download = NewsSetup.waitForCommand(details, Messages.get(171));
            assertTrue("the cover is shown", details.get(0) instanceof ImageItem);
            // The summary keeps its text after an image tag, which has no closing tag.
            assertEquals("A harbour town whose tide clock stops one spring morning.",
                    ((StringItem) details.get(details.size() - 1)).getText());
            Emulator.press(details, download);

            NewsSetup.waitForOpenBook("/demo101.prc");
            // The file is checked under the emulator's file system root, so the download must be
            // kept on the card and not only opened.
            File book = new File(Emulator.fileSystemRoot(tmp.getRoot()), "c/MyStuff/ebooks/demo101.prc");
            assertTrue("the book is kept on the card", book.length() > 0);
        } finally {
            server.stop();
        }
    }
}
