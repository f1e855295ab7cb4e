/*
 * Drives the library's last row through the emulator: with an IMEI property set, it checks the PID
 * in the About alert and that the web store request carries the same PID. It then clears the
 * property and checks the fallback text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import harness.Emulator;

/**
 * The About box shows the PID made from the phone's IMEI (message 20 when the phone has
 * none), and the web store is asked for through the phone with that PID.
 */
public class AboutTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsThePidAndAsksForTheWebStore() throws Exception {
        // Set before the library starts, so the PID shown is made from this value.
        System.setProperty("device.imei", "49-015420-323751-8");
        final Vector<String> requests = new Vector<String>();
        // Collects every message text the emulator shows, so the web store request can be found
        // among them.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.add(text);
            }
        });
        LibraryForm form = LibrarySetup.start(tmp.getRoot(), true);
        // The last row is the status row, which carries the library-wide commands.
        Emulator.pressItem(form.get(form.size() - 1), Messages.get(0));
        Alert about = Emulator.waitFor(Alert.class, NewsSetup.WAIT);
        assertEquals(Messages.get(19), about.getTitle());
        assertTrue(about.getString(), about.getString().endsWith("PID: CYRZJUA2"));

        Emulator.pressItem(form.get(form.size() - 1), Messages.get(129));
        // The request comes later, so this polls until the address text appears or the wait runs
        // out.
        Emulator.waitUntil("the phone is asked for the web store", new Emulator.Condition() {
            public boolean holds() {
                return requests.toString().indexOf("http://www.ebookstore.example/mobile?pid=CYRZJUA2") >= 0;
            }
        }, NewsSetup.WAIT);

        // Without the property, the next About box must end with message 20 instead of a PID.
        System.clearProperty("device.imei");
        Emulator.pressItem(form.get(form.size() - 1), Messages.get(0));
        assertTrue(((Alert) Emulator.current()).getString().endsWith("PID: " + Messages.get(20)));
    }
}
