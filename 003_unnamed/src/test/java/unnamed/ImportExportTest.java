/*
 * Takes one tree through a round trip: OPML imported over HTTP from the directory server, exported
 * to a file on the phone's drive, then imported back from that file through the file browser. The
 * tree helper flattens the current folder into a string. That lets the test compare the first
 * import with the state after re-importing, which should repeat it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Emulator;
import stubs.directory.DirectoryServer;

/**
 * Import from the internet (the directory stand-in's OPML) and export to the phone's storage,
 * import from an OPML file on the phone (the exported one: a round trip).
 */
public class ImportExportTest extends FeedReaderDriver {

    private static DirectoryServer directory;

    @BeforeClass
    public static void startDirectory() throws Exception {
        // The second argument is the base the served OPML uses, so imported feed URLs carry port
        // 8081 whatever port the server itself got.
        directory = DirectoryServer.start(0, "http://127.0.0.1:8081/");
    }

    @AfterClass
    public static void stopDirectory() {
        directory.stop();
    }

    static void menu(String row) {
        // Waiting for the root first lets the previous notice close before Menu is pressed.
        Emulator.waitFor(RootFeedsScreen.class, 5000);
        press("Menu");
        Emulator.waitFor(HomeMenu.class, 5000);
        Emulator.select(row);
    }

    static String closeNotice() {
        Emulator.waitFor(NoticeScreen.class, 5000);
        String notice = text();
        press("OK");
        return notice;
    }

    /** Selects the row on the file browser and fires its select command, Import. */
    static void pick(String row) {
        List files = Emulator.waitFor(ImportLocalFeedsForm.class, 5000);
        files.setSelectedIndex(Emulator.rows(files).indexOf(row), true);
        // The browser's import command is read from a field by name and fired directly.
        Emulator.press(files, (Command) Emulator.field(files, "importCommand"));
    }

    /** Folders as "title[children]", feeds as "title=url"; the search results are left out. */
    static String tree(Item folder) {
        StringBuffer sb = new StringBuffer();
        for (Enumeration e = folder.getChildren(); e.hasMoreElements();) {
            Item child = (Item) e.nextElement();
            if (child instanceof Feed) {
                sb.append(child.getTitle()).append('=').append(((Feed) child).getUrl()).append(' ');
            } else if (child instanceof FolderNode) {
                // Folders recurse, so nesting appears as brackets within brackets.
                sb.append(child.getTitle()).append('[').append(tree(child)).append("] ");
            }
        }
        return sb.toString();
    }

    @Test
    public void importFromTheInternetExportAndImportTheExportFromThePhone() throws Exception {
        File drive = new File(Emulator.fileSystemRoot(home.getRoot()), "c");
        // The drive directory must exist before export writes feeds.opml into it.
        drive.mkdirs();
        RootFeedsScreen root = start("--impl", "org.microemu.cldc.file.FileSystem");
        menu("Import from the internet");
        Emulator.waitFor(TextBox.class, 5000).setString("http://127.0.0.1:" + directory.port() + "/all.opml");
        press("Import");
        // Five feeds: two under News, two under Technology and one under Science.
        assertEquals("Feeds imported: 5", closeNotice());
        String imported = tree(root.currentNode);
        assertEquals("News[Local News=http://127.0.0.1:8081/rss.xml City Weather Log=http://weather.example/rss ] "
                + "Technology[Local Atom Log=http://127.0.0.1:8081/atom.xml "
                + "Mobile Java Weekly=http://mobile.example/weekly.rss ] Science[Sky at Night=http://sky.example/feed.xml ] ",
                imported);

        menu("Export feeds");
        assertEquals("Feeds exported to file:///c/feeds.opml", closeNotice());
        String opml = new String(Files.readAllBytes(new File(drive, "feeds.opml").toPath()), StandardCharsets.UTF_8);
        assertTrue(opml, opml.indexOf("<outline text=\"Science\">\n<outline text=\"Sky at Night\" type=\"rss\" "
                + "xmlUrl=\"http://sky.example/feed.xml\"/>\n</outline>") > 0);

        menu("Import from the phone");
        Emulator.waitFor(FileSystemImportForm.class, 5000);
        press("Next");
        // The first pick opens the drive directory; the second imports the file.
        pick("c/");
        pick("feeds.opml");
        assertEquals("Feeds imported: 5", closeNotice());
        // After importing, the file browser shows again and must be cancelled to reach the root.
        Emulator.waitFor(ImportLocalFeedsForm.class, 5000);
        press("Cancel");
        Emulator.waitFor(RootFeedsScreen.class, 5000);
        // Importing adds to the tree without merging folders, so the same three folders appear
        // twice.
        assertEquals(imported + imported, tree(root.currentNode));
    }
}
