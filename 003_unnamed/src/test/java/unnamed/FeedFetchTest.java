/*
 * Drives the reader against a local HTTP feed server. Each test starts as a new user, adds a feed
 * at the server's port, and walks from the entry list to an entry, then to its media list, player,
 * file info and download, or to its image canvas. The download tests build a DownloadTask directly
 * and collect its events until it finishes and leaves the thread registry. One server is shared by
 * every test of the class; it is started before the first test and stopped after the last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import harness.Emulator;
import stubs.feeds.FeedServer;

/** Against the local feeds: open a feed, read an entry, its media and its image. */
public class FeedFetchTest extends FeedReaderDriver {

    /**
     * Shared by all tests; feed and media addresses are built from its port.
     */
    private static FeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 is passed, so every address below reads the port back through server.port()
        // instead of assuming one.
        server = FeedServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Starts as a new user with JSR-75, adds the local RSS feed and opens it. */
    private static EntryList openLocalFeed() {
        start("--impl", "org.microemu.cldc.file.FileSystem");
        addFeed("Local", "http://127.0.0.1:" + server.port() + "/rss.xml");
        Emulator.select("Local");
        // The longer wait covers the HTTP fetch and parse of the feed before the entry list
        // appears.
        return Emulator.waitFor(EntryList.class, 10000);
    }

    @Test
    public void openingAFeedFetchesAndListsItsEntries() {
        EntryList entries = openLocalFeed();
        // The rows keep the feed's order: the podcast item first, the photo item second.
        assertEquals("[Harbour podcast: the new ferry, Photo of the day: the harbour at dawn]",
                Emulator.rows(entries).toString());
        assertTrue(Emulator.labels(entries).contains("Image"));
    }

    @Test
    public void anEntryShowsTitleContentAndLinks() {
        openLocalFeed();
        Emulator.select("ferry");
        Emulator.waitFor(EntryForm.class, 5000);
        String text = text();
        // text() joins the string items with newlines, so a label item followed by its value reads
        // as "Title:" with the title on the next line.
        assertTrue(text, text.startsWith("Title:\nHarbour podcast: the new ferry"));
        assertTrue(text, text.indexOf("Content:\n<p>The new ferry made its first crossing") >= 0);
        // Here the links carry the local server's port, unlike the raw resource read in
        // FeedParserTest. The entry link and the enclosure address sit on consecutive lines.
        assertTrue(text, text.indexOf("/news/ferry.html\nhttp://127.0.0.1:" + server.port()
                + "/media/harbour.wav") >= 0);
    }

    @Test
    public void mediaListPlayAndDownloadToThePhone() {
        openLocalFeed();
        Emulator.select("ferry");
        Emulator.waitFor(EntryForm.class, 5000);
        press("Media");
        List media = Emulator.waitFor(MediaList.class, 5000);
        assertEquals("[harbour.wav]", Emulator.rows(media).toString());

        press("Play");
        Emulator.waitFor(PlayerScreen.class, 5000);
        // The player screen first shows a waiting text; the test polls until it is gone before
        // reading the outcome.
        Emulator.waitUntil("the player ends loading", new Emulator.Condition() {
            public boolean holds() {
                return text().indexOf("Please wait") < 0;
            }
        }, 10000);
        // without a sound device (as on a build machine) Java Sound has no line to play on
        assertTrue(text(), text().endsWith("Playing") || text().indexOf("Cannot play: "
                + "java.lang.IllegalArgumentException: No line matching") >= 0);
        press("Back");

        Emulator.waitFor(MediaList.class, 5000);
        press("Info");
        Emulator.waitFor(FileInfoForm.class, 5000);
        // 844 is the enclosure length the feed declares, as FeedParserTest also checks.
        assertTrue(text(), text().indexOf("Type:\naudio/x-wav\nSize (bytes):\n844") >= 0);
        press("Download");
        Emulator.waitFor(NoticeScreen.class, 10000);
        assertEquals("Saved: harbour.wav", text());
        File saved = new File(Emulator.fileSystemRoot(home.getRoot()), "c/harbour.wav");
        // The saved file must hold the full 844 bytes that the info form reported.
        assertEquals(844, saved.length());
    }

    @Test
    public void mediaRowsLeadToTheirOwnFileWhenAnImageComesFirst() {
        start("--impl", "org.microemu.cldc.file.FileSystem");
        addFeed("Atom", "http://127.0.0.1:" + server.port() + "/atom.xml");
        Emulator.select("Atom");
        Emulator.waitFor(EntryList.class, 10000);
        Emulator.select("Small phones");
        Emulator.waitFor(EntryForm.class, 5000);
        press("Media");
        // The Atom entry has two enclosures, yet only the wav is listed. Selecting row 0 must open
        // the wav's info, not the file that comes before it in the entry.
        List media = Emulator.waitFor(MediaList.class, 5000);
        assertEquals("[harbour.wav]", Emulator.rows(media).toString());
        Emulator.select(media, 0);
        Emulator.waitFor(FileInfoForm.class, 5000);
        assertTrue(text(), text().indexOf("Type:\naudio/x-wav") >= 0);
    }

    /** Downloads url to the phone's audio folder; the events once the task has finished and left the registry. */
    private static Vector download(String url) {
        final Vector events = new Vector();
        DownloadTask task = new DownloadTask(new Enclosure(url, "audio/x-wav", -1), MediaFolders.getAudioFolder(), "gone.wav");
        task.addListener(new EventListener() {
            public void onEvent(EventEmitter source, Event event) {
                events.addElement(event);
            }
        });
        // start() returns the thread object the registry knows the task by; the wait below needs
        // it.
        final Object thread = task.start();
        Emulator.waitUntil("the download finishes", new Emulator.Condition() {
            public boolean holds() {
                // Waiting for both the FinishedEvent and the registry exit means no later event
                // can still be added once the vector is returned.
                return !events.isEmpty() && events.lastElement() instanceof FinishedEvent
                        && !ThreadRegistry.isRegistered(thread);
            }
        }, 5000);
        return events;
    }

    @Test
    public void aMissingFileIsADownloadErrorNotASuccess() {
        start("--impl", "org.microemu.cldc.file.FileSystem");
        Vector events = download("http://127.0.0.1:" + server.port() + "/media/gone.wav");
        // Two events: the ErrorEvent for the 404, then the FinishedEvent that the wait in download
        // required as the last element.
        assertEquals(2, events.size());
        assertEquals("The address was not found on the server (404).", ((ErrorEvent) events.elementAt(0)).getMessage());
    }

    @Test
    public void aDownloadWhoseAddressOrRedirectCannotBeOpenedEndsWithItsError() throws Exception {
        HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        moved.createContext("/", ex -> {
            ex.getResponseHeaders().set("Location", "ftp://127.0.0.1/harbour.wav");
            // A 302 whose Location uses the ftp scheme; length -1 sends no body.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        moved.start();
        start("--impl", "org.microemu.cldc.file.FileSystem");
        try {
            assertTrue(download("http://127.0.0.1:" + moved.getAddress().getPort() + "/harbour.wav").elementAt(0) instanceof ErrorEvent);
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running for later
            // tests.
            moved.stop(0);
        }
        // The ftp address given directly must fail the same way, with an ErrorEvent first.
        assertTrue(download("ftp://127.0.0.1/harbour.wav").elementAt(0) instanceof ErrorEvent);
    }

    @Test
    public void anEntryImageIsLoadedAndShown() {
        openLocalFeed();
        Emulator.select("Photo");
        Emulator.waitFor(EntryForm.class, 5000);
        press("Image");
        final ImageCanvas canvas = Emulator.waitFor(ImageCanvas.class, 10000);
        // the picture is red, the background white
        Emulator.waitUntil("the red picture is drawn in the middle", new Emulator.Condition() {
            public boolean holds() {
                int[] pixels = Emulator.paint(canvas);
                // Row-major index of the centre pixel: on a 240 by 320 canvas it is 160 * 240 +
                // 120 = 38520.
                return pixels[canvas.getHeight() / 2 * canvas.getWidth() + canvas.getWidth() / 2] == 0xffc82828;
            }
        }, 5000);
    }
}
