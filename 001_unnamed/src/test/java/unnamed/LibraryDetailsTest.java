/*
 * Copies the test book so the library lists two book rows, and checks by a painted pixel that only
 * the second row is striped. Then it switches the detail level by commands and by keys. Keys
 * pressed on the first row change the second row's mode too, so the level is shared across rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;

/**
 * The library's detail levels, by the form's commands and by keys 0, 7, 8 and 9 on a row;
 * every other row striped; the cover drawn in full mode.
 */
public class LibraryDetailsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void changesTheDetailLevelAndStripesTheRows() throws Exception {
        LibraryForm form = LibrarySetup.start(tmp.getRoot(), true);
        File books = new File(Emulator.fileSystemRoot(tmp.getRoot()), LibrarySetup.BOOKS);
        Files.copy(new File(books, "testbook.prc").toPath(), new File(books, "copy.prc").toPath());
        // The copy is made after start-up, so the form has to be rebuilt to list it.
        form.rebuild();
        ListItem first = (ListItem) form.get(0);
        ListItem second = (ListItem) form.get(1);

        assertEquals(0xC1E7FF, corner(second));
        assertEquals(0xFFFFFF, corner(first));

        Emulator.press(form, Emulator.command(form, Messages.get(144)));
        assertEquals(1, second.mode);
        Emulator.press(form, Emulator.command(form, Messages.get(145)));
        assertEquals(2, second.mode);
        // Paints the first row in full mode before its cover field is checked.
        corner(first);
        assertNotNull("the cover in full mode", Emulator.field(first, "cover"));

        first.keyPressed('0');
        assertEquals(0, second.mode);
        first.keyPressed('9');
        assertEquals(2, second.mode);
        first.keyPressed('8');
        assertEquals(1, second.mode);
        first.keyPressed('7');
        assertEquals(0, second.mode);
        assertNotNull(Emulator.command(form, Messages.get(144)));
    }

    /** Paints the row and returns the colour of its top right pixel. */
    private static int corner(ListItem row) {
        // The image is 176 pixels wide and as tall as the row, so x 175, y 0 is its top right
        // pixel; the mask drops the alpha byte.
        Image image = Image.createImage(176, row.getMinContentHeight());
        row.paint(image.getGraphics(), 176, row.getMinContentHeight());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 175, 0, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }
}
