/*
 * Walks the program through deleting saved locations, the About and Help alerts and the exit
 * confirmation. Each test starts as a first start with empty record stores.
 */
package app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

import harness.Emulator;

/** Deleting saved locations, about and help, exit with confirmation. */
public class DeleteAndExitTest extends WeatherDriver {

    @Test
    public void deleteOneAndDeleteAllAfterACancelledDeleteAll() throws Exception {
        startWith("helsinki", "Helsinki");
        // After this loop the saved list holds Helsinki, Madrid and Helsingborg in that order, so
        // row 1 below is Madrid.
        for (String place : new String[] {"Madrid", "Helsingborg"}) {
            press("Locations");
            press("Search");
            download(place, place);
        }
        press("Locations");
        press("Delete all");
        // No on the Delete all question leaves all three places and brings back the list, which
        // the next line waits for.
        press("No");
        List saved = Emulator.waitFor(List.class, 5000);
        saved.setSelectedIndex(1, true);
        press("Delete");
        assertEquals("Delete", Emulator.waitFor(Alert.class, 5000).getTitle());
        press("Yes");
        Emulator.waitUntil("Madrid is gone", () -> Emulator.rows((List) Emulator.current())
                .equals(Arrays.asList("Helsinki, Finland", "Helsingborg, Sweden")), 5000);
        press("Delete all");
        press("Yes");
        // Once no location is left, the Search form is expected.
        Emulator.waitForTitle("Search", 5000);
    }

    @Test
    public void aboutAndHelp() throws Exception {
        startWith("madrid", "Madrid");
        press("About");
        assertTrue(Emulator.waitFor(Alert.class, 5000).getString().contains("version"));
        press("Back");
        press("Help");
        Alert help = (Alert) Emulator.waitForTitle("Help", 5000);
        assertTrue(help.getString().startsWith("Search for a place by its name"));
        press("Back");
        // The +12h command shows that Back returned to the today view.
        waitForCommand("+12h");
    }

    @Test
    public void exitAsksFirst() throws Exception {
        startWith("madrid", "Madrid");
        press("Exit");
        Emulator.waitForTitle("Exit", 5000);
        assertEquals("Do you want to exit?", text());
        ForecastCanvas canvas = (ForecastCanvas) Emulator.current();
        int[] pixels = Emulator.paint(canvas);
        int width = canvas.getWidth();
        boolean ink = false;
        // Scans rows 3 to 14, skipping the two outer columns on each side, and compares every
        // pixel with the one at column 2 of row 1, which is taken as the background.
        for (int i = 3 * width; i < 15 * width; i++) {
            ink |= pixels[i] != pixels[width + 2] && i % width > 1 && i % width < width - 2;
        }
        assertTrue("the message is drawn in a colour other than the background", ink);
        press("No");
        press("Exit");
        press("Yes");
        // Yes ends the program; the test then waits for the screen titled Launcher.
        Emulator.waitForTitle("Launcher", 5000);
    }
}
