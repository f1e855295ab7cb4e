/*
 * Covers the start of the program: the first-run prompt, searches with and without hits, downloads
 * joining the saved list, the newer-forecast question, settings surviving a restart and an
 * unreachable server. Each test begins with empty record stores and the server address set by the
 * driver.
 */
package app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

import harness.Emulator;

/** Start, search, download, saved locations, errors; settings kept across a restart. */
public class StartTest extends WeatherDriver {

    @Test
    public void firstStartPromptsThenSearchesAndEmptyNameShowsError() throws Exception {
        // With no saved location, the prompt titled Startup comes up after the splash.
        start(home.getRoot());
        Emulator.waitForTitle("Startup", 5000);
        press("Yes");
        search("");
        assertEquals("Type the name of a place to search for.", text());
        press("OK");
        search("hel");
        List hits = (List) Emulator.waitForTitle("Locations", 5000);
        // The search for "hel" lists both matching places, Helsinki before Helsingborg.
        assertEquals(Arrays.asList("Helsinki", "Helsingborg"), Emulator.rows(hits));
    }

    @Test
    public void splashShownAgainAfterItEnds() throws Exception {
        SplashScreen splash = start(home.getRoot());
        // As the phone does when the program comes back from an interruption.
        splash.showNotify();
        // The prompt must still come up even though showNotify ran after the splash ended.
        Emulator.waitForTitle("Startup", 5000);
    }

    @Test
    public void loadingAnimationEndsWithTheLoadingScreen() throws Exception {
        startWith("madrid", "Madrid");
        // Waits until no thread runs code of a class nested in WeatherScreens, which shows that
        // the loading animation stopped once the forecast was on display.
        Emulator.waitUntil("no thread of the loading screen runs", () -> Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream).noneMatch(f -> f.getClassName().startsWith("app.splash.WeatherScreens$")), 5000);
    }

    @Test
    public void searchWithoutHitsShowsError() throws Exception {
        start(home.getRoot());
        press("Yes");
        search("Atlantis");
        Emulator.waitForTitle("Error", 5000);
        assertEquals("Type the name of a place to search for.", text());
    }

    @Test
    public void downloadJoinsSavedListAndAutomaticSkipsPrompt() throws Exception {
        startWith("hel", "Helsingborg");
        assertEquals("Helsingborg, Sweden", Emulator.current().getTitle());
        press("Settings");
        Form settings = (Form) Emulator.waitForTitle("Settings", 5000);
        ((ChoiceGroup) settings.get(3)).setSelectedIndex(1, true);
        // Item 3 set to its second choice makes the download go ahead without the Yes prompt, so
        // the next wait is directly for the forecast title.
        press("OK");
        press("Locations");
        press("Search");
        search("madrid");
        Emulator.waitForTitle("Locations", 5000);
        select("Madrid");
        Emulator.waitForTitle("Madrid, Spain", 5000);
        press("Locations");
        // Both places are saved, in the order they were downloaded.
        assertEquals(Arrays.asList("Helsingborg, Sweden", "Madrid, Spain"), Emulator.rows(Emulator.waitFor(List.class, 5000)));
    }

    @Test
    public void savedLocationAsksOnlyWhenServerHasNewerForecast() throws Exception {
        startWith("helsinki", "Helsinki");
        press("Locations");
        select("Helsinki");
        // Picking a saved place whose forecast matches the server's goes straight to the today
        // view, with no question.
        Emulator.waitUntil("today again", () -> Emulator.command(Emulator.current(), "+12h") != null, 5000);
        press("Details");
        assertTrue(waitForCommand("Back").getTitle().matches("\\w+day  \\d+\\.\\d\\d"));
        press("Back");
        // The new server answers with a newer forecast for Helsinki, so picking it now asks first.
        serve();
        press("Locations");
        select("Helsinki");
        waitForCommand("Yes");
        assertTrue(text().startsWith("A newer forecast for Helsinki, Finland,"));
        press("Yes");
        waitForCommand("+12h");
    }

    @Test
    public void pickedPlaceWithNewerForecastDeclinedShowsItsOwnForecast() throws Exception {
        startWith("helsinki", "Helsinki");
        press("Settings");
        Form settings = (Form) Emulator.waitForTitle("Settings", 5000);
        ((ChoiceGroup) settings.get(0)).setSelectedIndex(1, true);
        // Startup screen choice 1, which the end of the test shows as the three-day view.
        press("OK");
        press("Locations");
        press("Search");
        download("madrid", "Madrid");
        press("Locations");
        // Madrid, the saved current place, loses its forecast; the server then has a newer one.
        Emulator.waitFor(List.class, 5000).setSelectedIndex(1, true);
        // Row 1 is Madrid, the current location.
        press("Delete");
        press("Yes");
        Emulator.waitUntil("Madrid is gone", () -> Emulator.rows((List) Emulator.current())
                .equals(Arrays.asList("Helsinki, Finland")), 5000);
        serve();
        select("Helsinki");
        // Declining the newer forecast shows Helsinki's stored forecast in the startup view, not
        // Madrid's.
        press("No");
        String third = dayName(2);
        assertEquals("Helsinki, Finland", waitForCommand("Trend").getTitle());
        assertTrue(text(), text().endsWith(third + " Clear, -12 °C .. -7 °C Wind: 10 km/h N"));
    }

    @Test
    public void settingsAndLocationKeptAcrossRestart() throws Exception {
        startWith("madrid", "Madrid");
        press("Settings");
        Form settings = (Form) Emulator.waitForTitle("Settings", 5000);
        ((ChoiceGroup) settings.get(0)).setSelectedIndex(2, true);
        ((ChoiceGroup) settings.get(1)).setSelectedIndex(1, true);
        press("OK");
        // A second start with the same home reads the record stores written above; the driver
        // deletes them only before a test.
        start(home.getRoot());
        assertEquals("Madrid, Spain", waitForCommand("3 days").getTitle());
        // Startup choice 2 opens the trend view, which carries a "3 days" command and draws
        // "Trend" first.
        assertEquals("Trend", lines().get(0));
        press("Settings");
        settings = (Form) Emulator.waitForTitle("Settings", 5000);
        assertEquals(2, ((ChoiceGroup) settings.get(0)).getSelectedIndex());
        assertEquals(1, ((ChoiceGroup) settings.get(1)).getSelectedIndex());
    }

    @Test
    public void serverNotAnsweringShowsError() throws Exception {
        start(home.getRoot());
        // Port 1 on the local host is expected to have no listener, so the request fails; the
        // driver resets the property before the next test.
        System.setProperty("client.server", "127.0.0.1:1");
        press("Yes");
        search("hel");
        Emulator.waitForTitle("Error", 5000);
        assertEquals("The data could not be loaded from the server.", text());
    }
}
