/*
 * Opens the test book and turns on full screen with '#'. It then sends keys 0, 4, 5 and 6 and
 * waits until colours, justification, font face and size have all changed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralvavex.j2me.gui.MainMidlet;

import harness.Emulator;

/** '#' turns to rotated full screen; 0, 4, 5 and 6 change colours, justification, face and size. */
public class LooksTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void keypadChangesTheLook() throws Exception {
        final ReaderCanvas reader = ReaderSetup.open(tmp.getRoot());
        final PageView engine = ReaderSetup.engine(reader);
        final DisplaySettings ds = engine.layout.getSettings();

        Emulator.key(Canvas.KEY_POUND);
        Emulator.waitUntil("full screen", new Emulator.Condition() {
            public boolean holds() {
                // Waits until the library's flag, the reader's fullScreen field and the turned
                // layout width all agree.
                return ((MainMidlet) Emulator.midlet()).library.fullScreen && Boolean.TRUE.equals(Emulator.field(reader, "fullScreen"))
                        && engine.layout.width == reader.getHeight();
            }
        }, ReaderSetup.WAIT);
        // The layout is turned: the page is as wide as the screen is tall.
        assertEquals(reader.getHeight(), engine.layout.width);
        // Paints once in the turned mode before the look is changed.
        Emulator.paint(reader);

        // Justification is a toggle, so its value before key 4 is kept to compare against.
        final boolean justified = ds.justified;
        Emulator.key(Canvas.KEY_NUM0);
        Emulator.key(Canvas.KEY_NUM4);
        Emulator.key(Canvas.KEY_NUM5);
        Emulator.key(Canvas.KEY_NUM6);
        Emulator.waitUntil("the new look", new Emulator.Condition() {
            public boolean holds() {
                // The colours must match preset 0 in PresetTable, the font must be Proportional
                // and large, and justification must have flipped.
                return PresetTable.findPreset(ds.progressColor, ds.foreground, ds.background, ds.highlight) == 0
                        && ds.justified != justified && "Proportional".equals(ds.fontName)
                        && engine.layout.getCurrentFont().getFontSize() == Font.SIZE_LARGE;
            }
        }, ReaderSetup.WAIT);
        assertEquals(Font.FACE_PROPORTIONAL, engine.layout.getCurrentFont().font.getFace());
        // The new font still lays the book out over more than one page.
        assertTrue(engine.pages.getPageCount() > 1);
    }
}
