package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;

/** With no file system root (no card) the library still opens, under the no-memory-card alert. */
public class NoCardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void warnsThatThereIsNoMemoryCard() throws Exception {
        Emulator.fileSystemRoot(tmp.getRoot()).mkdirs();
        Emulator.start(tmp.getRoot(), "com.ralvavex.j2me.gui.MainMidlet", "--impl", "org.microemu.cldc.file.FileSystem");
        NewsSetup.libraryForm();
        // Once the screens start-up queued are shown, the warning is still the one in view.
        final boolean[] shown = new boolean[1];
        Emulator.display().callSerially(() -> shown[0] = true);
        Emulator.waitUntil("start-up shown", () -> shown[0], NewsSetup.WAIT);
        assertEquals(Messages.get(126), Emulator.waitFor(Alert.class, NewsSetup.WAIT).getString());
    }
}
