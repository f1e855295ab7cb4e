/*
 * Opens the test book, pops up an info item's alert, then pages to the picture and opens it in the
 * image viewer. Keys reach the reader through the event queue, so each step after a key waits on a
 * condition.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;

/** An info item pops up its text; an image of the book opens in the image viewer. */
public class ImagesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsInfoAndImage() throws Exception {
        final ReaderCanvas reader = ReaderSetup.open(tmp.getRoot());
        final PageView engine = ReaderSetup.engine(reader);
        // One RIGHT takes the reader from page 1 to page 2, where two DOWN steps put the cursor on
        // the info item.
        ReaderSetup.action(reader, Canvas.RIGHT);
        ReaderSetup.action(reader, Canvas.DOWN);
        ReaderSetup.action(reader, Canvas.DOWN);
        ReaderSetup.action(reader, Canvas.FIRE);
        Alert info = Emulator.waitFor(Alert.class, ReaderSetup.WAIT);
        assertEquals("An info note", info.getString());
        Emulator.display().setCurrent(reader);

        // Pages on to the picture's page, where the cursor finds it.
        int page = 0;
        // The loop keeps overwriting page, so it ends as the page of the last FlexItem in the
        // runs.
        for (int i = 0; i < engine.layout.all.runs.size(); i++) {
            if (engine.layout.all.runs.elementAt(i) instanceof FlexItem) {
                page = engine.pages.pageOf(((FlexItem) engine.layout.all.runs.elementAt(i)).offset);
            }
        }
        // Starting at 2 matches the page already reached: for a picture on page 4 this presses
        // RIGHT twice.
        for (int i = 2; i < page; i++) {
            ReaderSetup.action(reader, Canvas.RIGHT);
        }
        ReaderSetup.waitPage(engine, page);
        ReaderSetup.action(reader, Canvas.DOWN);
        Emulator.waitUntil("the picture", new Emulator.Condition() {
            public boolean holds() {
                return engine.cursor.getType() == 5 && ReaderSetup.shows(reader, "imageCommand");
            }
        }, ReaderSetup.WAIT);
        ReaderSetup.action(reader, Canvas.FIRE);
        ImageViewer viewer = Emulator.waitFor(ImageViewer.class, ReaderSetup.WAIT);
        assertEquals(60, ((DecodedImage) Emulator.field(viewer, "image")).width);
        ReaderSetup.command(viewer, "backCommand");
        Emulator.waitFor(ReaderCanvas.class, ReaderSetup.WAIT);
    }
}
