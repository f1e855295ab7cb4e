/*
 * Covers the screens reached from the root list's commands and the home menu: the menu itself,
 * About and Help, the log viewer, and the error list after a failed fetch. It also covers clearing
 * storage with a restart, and Exit ending the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

import harness.Emulator;

/** The home menu, about and help, log and error list, clear storage, exit. */
public class MenusTest extends FeedReaderDriver {

    @Test
    public void homeMenuListsItsItemsBackReturnsAndAboutOpens() {
        start();
        press("Menu");
        List menu = Emulator.waitFor(HomeMenu.class, 5000);
        // The rows are compared in full, so their order matters.
        assertEquals("[Search, Import from the phone, Import from the internet, Export feeds, About, Mail]",
                Emulator.rows(menu).toString());
        press("Back");
        Emulator.waitFor(RootFeedsScreen.class, 5000);
        press("Menu");
        Emulator.waitFor(HomeMenu.class, 5000);
        Emulator.select("About");
        // About is reached both from this menu row and from the root command.
        Emulator.waitFor(AboutScreen.class, 5000);
        press("Back");
        Emulator.waitFor(RootFeedsScreen.class, 5000);
    }

    @Test
    public void aboutAndHelp() {
        start();
        press("About");
        Emulator.waitFor(AboutScreen.class, 5000);
        assertTrue(text(), text().indexOf("RSS and Atom") >= 0);
        press("Back");
        Emulator.waitFor(RootFeedsScreen.class, 5000);
        press("Help");
        Emulator.waitFor(HelpScreen.class, 5000);
        assertTrue(text(), text().indexOf("Add feed") >= 0);
        press("Back");
        Emulator.waitFor(RootFeedsScreen.class, 5000);
    }

    @Test
    public void logShowsLatestEntryAndErrorsReachTheErrorList() {
        RootFeedsScreen list = start();
        // Port 1 is given so opening the feed fails; the add itself still succeeds and is logged.
        addFeed("Nowhere", "http://127.0.0.1:1/feed.xml");
        press("Log");
        // The log screen is found by its title rather than its class.
        Emulator.waitForTitle("log4me", 5000);
        assertTrue(text(), text().indexOf("Feed added: http://127.0.0.1:1/feed.xml") >= 0);
        press("OK");
        Emulator.waitFor(RootFeedsScreen.class, 5000);

        Emulator.select("Nowhere");
        Emulator.waitFor(ErrorListForm.class, 10000);
        // Only the opening word of the error message is fixed.
        assertTrue(text(), text().startsWith("The "));
        press("OK");
        Emulator.waitFor(RootFeedsScreen.class, 5000);
    }

    @Test
    public void clearStorageEmptiesTheTree() {
        RootFeedsScreen list = start();
        addFolder("Gone");
        press("Clear storage");
        Emulator.waitFor(ClearStorageForm.class, 5000);
        press("Confirm");
        list = Emulator.waitFor(RootFeedsScreen.class, 5000);
        assertTrue(Emulator.rows(list).toString(), !Emulator.rows(list).contains("Gone"));
        // Restarting shows the folder was removed from storage, not only from the screen.
        exit();
        list = start();
        assertTrue(!Emulator.rows(list).contains("Gone"));
    }

    @Test
    public void exitEndsTheMidlet() {
        start();
        press("Exit");
        Emulator.waitUntil("the MIDlet ends", new Emulator.Condition() {
            public boolean holds() {
                // The MIDlet counts as ended once the emulator no longer reports an AppMidlet.
                return !(Emulator.midlet() instanceof AppMidlet);
            }
        }, 5000);
    }
}
