/*
 * Walks the folder and feed tree through the root list as a user would: adding folders and feeds,
 * opening folders and going back, showing details, editing and moving. A restart checks that the
 * tree was stored. The same RootFeedsScreen instance is reused as the current folder changes, so
 * its title and rows follow the navigation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import harness.Emulator;

/** The feed tree, and the tree kept across a restart. */
public class FeedTreeTest extends FeedReaderDriver {

    @Test
    public void startShowsRootListWithItsCommands() {
        RootFeedsScreen root = start();
        assertEquals("Feeds", root.getTitle());
        List labels = Emulator.labels(root);
        String[] expected = {"Open", "Back", "Add feed", "Add folder", "Search", "Details", "Menu",
            "Log", "Help", "About", "Exit", "Clear storage"};
        // Only presence is checked, so the order and any further commands may vary.
        for (int i = 0; i < expected.length; i++) {
            assertTrue(expected[i] + " in " + labels, labels.contains(expected[i]));
        }
    }

    @Test
    public void addFolderOpenItAddFeedInsideGoBackAndFindThemAfterARestart() {
        RootFeedsScreen list = start();
        assertEquals("The folder was added.", addFolder("News"));
        assertTrue(Emulator.rows(list).contains("News"));
        Emulator.select("News");
        assertEquals("News", list.getTitle());
        // A new folder opens empty, and the feed added next goes into it rather than into the
        // root.
        assertEquals(0, list.size());
        assertEquals("The feed was added.", addFeed("Local", "127.0.0.1/rss.xml"));
        assertEquals("[Local]", Emulator.rows(list).toString());
        press("Back");
        assertEquals("Feeds", list.getTitle());
        // Back leaves the folder's row selected in the parent.
        assertEquals("News", list.getString(list.getSelectedIndex()));
        // The folder and its feed must survive this restart.
        exit();
        list = start();
        Emulator.select("News");
        assertEquals("[Local]", Emulator.rows(list).toString());
    }

    @Test
    public void aShortAddressGetsTheHttpScheme() {
        RootFeedsScreen list = start();
        assertEquals("The feed was added.", addFeed("Home", "lan"));
        // The new feed is the last child of the current folder, and the bare host has gained the
        // http scheme.
        assertEquals("http://lan", ((Feed) list.currentNode.getChild(list.size() - 1)).getUrl());
    }

    @Test
    public void emptyTitleShowsNoticeAndKeepsForm() {
        start();
        press("Add feed");
        Emulator.waitFor(FeedEditForm.class, 5000);
        // A title of only spaces counts as empty.
        type("Title", "  ");
        press("Save");
        Emulator.waitFor(NoticeScreen.class, 5000);
        assertEquals("Please fill in the field.", text());
        press("OK");
        Emulator.waitFor(FeedEditForm.class, 5000);
    }

    @Test
    public void detailsEditAndMoveAFeed() {
        RootFeedsScreen list = start();
        addFolder("Radio");
        addFeed("Talk", "http://127.0.0.1/talk.xml");
        // Details acts on the marked row, here the feed.
        mark(list, "Talk");
        press("Details");
        Emulator.waitFor(FeedDetailsForm.class, 5000);
        assertTrue(text(), text().indexOf("http://127.0.0.1/talk.xml") >= 0);
        press("Edit");
        Emulator.waitFor(FeedEditForm.class, 5000);
        type("Title", "Talk 2");
        assertEquals("The feed was changed.", saveAndConfirm());
        assertTrue(Emulator.rows(list).contains("Talk 2"));

        mark(list, "Talk 2");
        press("Details");
        Emulator.waitFor(FeedDetailsForm.class, 5000);
        press("Move");
        MoveDestinationScreen picker = Emulator.waitFor(MoveDestinationScreen.class, 5000);
        // The picker lists only folders, here the single one; the feed itself is not a
        // destination.
        assertEquals("[Radio]", Emulator.rows(picker).toString());
        Emulator.select("Radio");
        press("Move here");
        Emulator.waitFor(RootFeedsScreen.class, 5000);
        // After the move the feed is gone from the root and is found inside the folder.
        assertFalse(Emulator.rows(list).contains("Talk 2"));
        Emulator.select("Radio");
        assertEquals("[Talk 2]", Emulator.rows(list).toString());
    }

    @Test
    public void folderDetailsCountAndRename() {
        RootFeedsScreen list = start();
        addFolder("Blogs");
        Emulator.select("Blogs");
        addFeed("A", "http://127.0.0.1/a.xml");
        press("Back");
        mark(list, "Blogs");
        press("Details");
        Emulator.waitFor(FolderInfoForm.class, 5000);
        // The folder holds one feed and no subfolders.
        assertTrue(text(), text().indexOf("Feeds:\n1\nFolders:\n0") >= 0);
        press("Edit");
        Emulator.waitFor(FolderForm.class, 5000);
        type("Folder name", "Weblogs");
        assertEquals("The folder was changed.", saveAndConfirm());
        assertTrue(Emulator.rows(list).contains("Weblogs"));
    }
}
