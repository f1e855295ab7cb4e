package unnamed;

import java.io.File;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;

/** Starts the feed reader headless and walks it as a user: commands by label, rows, fields. */
public abstract class FeedReaderDriver {

    /** The emulator keeps the home of its first start for the JVM, so all tests share one. */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    /** Each test starts as a new user: no record stores. */
    @Before
    public void deleteStores() {
        File[] stores = new File(home.getRoot(), ".microemulator/suite-null").listFiles();
        for (int i = 0; stores != null && i < stores.length; i++) {
            stores[i].delete();
        }
    }

    /** Ends the MIDlet as its Exit command does, so the next start reads the store afresh. */
    @After
    public void exit() {
        if (Emulator.midlet() instanceof AppMidlet) {
            ((AppMidlet) Emulator.midlet()).exit();
        }
    }

    static RootFeedsScreen start(String... extraArgs) {
        // A phone starts the program in a fresh VM; this JVM keeps the screen stack of the last
        // start, whose screens would otherwise stand in for the ones a test waits for.
        Screens.clear();
        Emulator.start(home.getRoot(), "unnamed.AppMidlet", extraArgs);
        return Emulator.waitFor(RootFeedsScreen.class, 5000);
    }

    static void press(String label) {
        Emulator.press(label);
    }

    /** Types into the text field of the current form whose label starts with the text given. */
    static void type(String label, String text) {
        Form form = (Form) Emulator.current();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField && form.get(i).getLabel().startsWith(label)) {
                ((TextField) form.get(i)).setString(text);
                return;
            }
        }
        throw new AssertionError("no field " + label + " on " + Emulator.describe(form));
    }

    /** The texts of the current form's string items, one per line. */
    static String text() {
        Displayable d = Emulator.current();
        StringBuffer sb = new StringBuffer();
        Form form = (Form) d;
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem) {
                sb.append(((StringItem) form.get(i)).getText()).append('\n');
            }
        }
        return sb.toString().trim();
    }

    /** Saves the open form and closes the notice that follows, back to the list; the notice. */
    static String saveAndConfirm() {
        press("Save");
        Emulator.waitFor(NoticeScreen.class, 5000);
        String notice = text();
        press("OK");
        Emulator.waitFor(RootFeedsScreen.class, 5000);
        return notice;
    }

    /** Selects the row without opening it. */
    static void mark(RootFeedsScreen list, String row) {
        list.setSelectedIndex(Emulator.rows(list).indexOf(row), true);
    }

    static String addFolder(String name) {
        press("Add folder");
        Emulator.waitFor(FolderForm.class, 5000);
        type("Folder name", name);
        return saveAndConfirm();
    }

    static String addFeed(String title, String url) {
        press("Add feed");
        Emulator.waitFor(FeedEditForm.class, 5000);
        type("Title", title);
        type("URL", url);
        return saveAndConfirm();
    }
}
