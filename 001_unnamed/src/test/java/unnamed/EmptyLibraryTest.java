package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;

/** With no books found, the library opens under the help alert that tells where books go. */
public class EmptyLibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsTheHelpWhenNoBooksAreFound() throws Exception {
        LibraryForm form = LibrarySetup.start(tmp.getRoot(), false);
        Alert help = Emulator.waitFor(Alert.class, NewsSetup.WAIT);
        assertEquals(Messages.get(6), help.getTitle());
        assertEquals(Messages.get(134), Emulator.field(form.get(0), "text"));
    }
}
