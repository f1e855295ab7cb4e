package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;

/** E1: with no file system root (no card) the library still opens, under the no-memory-card alert. */
public class NoCardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void warnsThatThereIsNoMemoryCard() throws Exception {
        Emulator.fileSystemRoot(tmp.getRoot()).mkdirs();
        Emulator.start(tmp.getRoot(), "com.ralvavex.j2me.gui.MainMidlet", "--impl", "org.microemu.cldc.file.FileSystem");
        Alert alert = Emulator.waitFor(Alert.class, NewsSetup.WAIT);
        assertEquals(Messages.get(126), alert.getString());
        NewsSetup.libraryForm();
    }
}
