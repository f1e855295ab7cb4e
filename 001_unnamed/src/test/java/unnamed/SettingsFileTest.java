package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralvavex.j2me.gui.MainMidlet;

import harness.Emulator;

/**
 * Pause, exit and destroy save the settings file (c/ralvavex.par), and the next start reads it back:
 * the detail level chosen with key 8, the full screen mode, and the last book, which reopens.
 */
public class SettingsFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pauseAndExitKeepTheSettingsAcrossARestart() throws Exception {
        LibraryForm form = LibrarySetup.start(tmp.getRoot(), true);
        MainMidlet midlet = (MainMidlet) Emulator.midlet();
        ((ListItem) form.get(0)).keyPressed('8');
        midlet.pauseApp();
        assertTrue(new File(Emulator.fileSystemRoot(tmp.getRoot()), "c/ralvavex.par").length() > 0);

        form = LibrarySetup.start(tmp.getRoot(), true);
        midlet = (MainMidlet) Emulator.midlet();
        assertEquals("the detail level saved by pause", 1, ((ListItem) form.get(0)).mode);
        midlet.library.setFullScreen(true);
        midlet.library.setLastBook(((BookListItem) form.get(0)).getBook().path);
        Emulator.press(form, Emulator.command(form, Messages.get(127)));

        LibrarySetup.start(tmp.getRoot(), true);
        midlet = (MainMidlet) Emulator.midlet();
        assertTrue("full screen saved by exit", midlet.library.fullScreen);
        assertEquals(1, midlet.library.libDetails);
        Emulator.waitFor(ContentsScreen.class, NewsSetup.WAIT);

        // The phone may end the program without pausing it: destroyApp saves too.
        midlet.library.setLibDetails(2);
        midlet.destroyApp(true);
        LibrarySetup.start(tmp.getRoot(), true);
        assertEquals("the detail level saved by destroyApp", 2, ((MainMidlet) Emulator.midlet()).library.libDetails);
    }
}
