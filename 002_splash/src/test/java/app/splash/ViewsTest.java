/*
 * Checks each forecast view of Helsinki, and how the unit and startup settings change what the
 * forecast canvas draws. Every test starts from a fresh download of Helsinki.
 */
package app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

import org.junit.Before;
import org.junit.Test;

import harness.Emulator;

/** The forecast views of a downloaded location, and the settings they follow. */
public class ViewsTest extends WeatherDriver {

    @Before
    public void downloadHelsinki() throws Exception {
        startWith("helsinki", "Helsinki");
    }

    @Test
    public void todayAndTwelveHoursLater() {
        // text() joins the canvas lines with spaces, so each view is compared as one string.
        assertTrue(text(), text().contains("Today Cloudy Temperature: -3 °C Wind: 18 km/h SW"));
        press("+12h");
        Emulator.waitUntil("+12h", () -> text().contains("+12h Snow Temperature: -5 °C Wind: 36 km/h W"), 5000);
        press("Today");
        Emulator.waitUntil("today", () -> text().contains("Today Cloudy"), 5000);
    }

    @Test
    public void detailsOfTheDay() {
        press("Details");
        Date today = new Date();
        // The details title is today's date: the English weekday, two spaces, then d.MM.
        String title = new SimpleDateFormat("EEEE  d.MM", Locale.ENGLISH).format(today);
        assertEquals(title, waitForCommand("Back").getTitle());
        assertEquals(dayName(0)
                + " Cloudy Low: -6 °C High: -2 °C Wind: 18 km/h SW Humidity: 85 % Rain: 1 mm", text());
    }

    @Test
    public void threeDays() {
        press("3 days");
        String third = dayName(2);
        // The three-day text ends with the day after tomorrow.
        Emulator.waitUntil("three days", () -> text().endsWith(third + " Clear, -12 °C .. -7 °C Wind: 10 km/h N"), 5000);
        assertTrue(text().contains("Snow, -8 °C .. -4 °C Wind: 30 km/h W"));
    }

    @Test
    public void trend() {
        press("Trend");
        Emulator.waitUntil("trend", () -> text().startsWith("Trend "), 5000);
        // Five pieces means four " .. " ranges in the trend.
        assertEquals(5, text().split(" \\.\\. ").length);
        assertTrue(text().endsWith("Rain, -1 °C .. 2 °C"));
    }

    @Test
    public void climatePageByPage() {
        press("Climate");
        Emulator.waitUntil("January", () -> text().startsWith("Climate: January Low: -9 °C"), 5000);
        press("Next");
        Emulator.waitUntil("February", () -> text().equals("Climate: February Low: -10 °C High: -4 °C Rain: 36 mm"), 5000);
        // Eleven more presses after February make thirteen pages, so the months wrap after
        // December back to January.
        for (int page = 3; page <= 13; page++) {
            press("Next");
        }
        Emulator.waitUntil("January again", () -> text().startsWith("Climate: January"), 5000);
        press("Back");
    }

    @Test
    public void marine() {
        press("Marine");
        Emulator.waitUntil("marine", () -> text().equals("Marine Waves: 2.5 m Wind: 54 km/h SW Sea: 1 °C Ice in the inner bays"), 5000);
    }

    @Test
    public void windInMilesPerHourRoundsToTheNearest() {
        press("Settings");
        Form settings = (Form) Emulator.waitForTitle("Settings", 5000);
        ((ChoiceGroup) settings.get(2)).setSelectedIndex(3, true);
        // Wind choice 3 gives miles per hour.
        press("OK");
        press("Marine");
        // 54 km/h is 33.55 mph.
        Emulator.waitUntil("marine in mph", () -> text().contains("Wind: 34 mph SW"), 5000);
    }

    @Test
    public void satelliteMap() {
        press("Satellite map");
        Form map = Emulator.waitFor(Form.class, 5000);
        assertEquals("Helsinki, Finland", map.getTitle());
        // Item 1 of the map form is the image, which is 160 pixels wide.
        assertEquals(160, ((ImageItem) map.get(1)).getImage().getWidth());
    }

    @Test
    public void settingsChangeStartupScreenAndUnits() {
        press("Settings");
        Form settings = (Form) Emulator.waitForTitle("Settings", 5000);
        ((ChoiceGroup) settings.get(0)).setSelectedIndex(1, true);
        ((ChoiceGroup) settings.get(1)).setSelectedIndex(1, true);
        ((ChoiceGroup) settings.get(2)).setSelectedIndex(1, true);
        // Startup choice 1, unit choice 1 and wind choice 1 open the three-day view, with its
        // Trend command, in Fahrenheit and Beaufort.
        press("OK");
        waitForCommand("Trend");
        // -6 °C and -2 °C are 21.2 and 28.4 °F, shown rounded as 21 and 28; 18 km/h is 5 m/s,
        // which is Beaufort 3.
        assertTrue(text(), text().contains("Cloudy, 21 °F .. 28 °F Wind: 3 Bft SW"));
        press("Settings");
        settings = (Form) Emulator.waitForTitle("Settings", 5000);
        ((ChoiceGroup) settings.get(2)).setSelectedIndex(2, true);
        // Wind choice 2 is metres per second.
        press("OK");
        press("Today");
        // 18 km/h is 5 m/s, and -3 °C is 26.6 °F, shown as 27.
        Emulator.waitUntil("today in m/s", () -> text().contains("Temperature: 27 °F Wind: 5 m/s SW"), 5000);
    }
}
