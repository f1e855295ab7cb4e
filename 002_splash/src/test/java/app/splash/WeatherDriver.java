package app.splash;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;
import stubs.weather.WeatherServer;

/** Starts the weather MIDlet headless against the weather stand-in and walks it as a user. */
public abstract class WeatherDriver {
    static WeatherServer server;

    /** The emulator keeps the home of its first start for the JVM, so all tests share one. */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    /** Each test starts as a new user: no record stores. */
    @Before
    public void deleteStores() {
        File[] stores = new File(home.getRoot(), ".microemulator/suite-null").listFiles();
        for (int i = 0; stores != null && i < stores.length; i++) {
            stores[i].delete();
        }
        if (server != null) {
            System.setProperty("client.server", "127.0.0.1:" + server.port());
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Points the program's "server" setting at a (new) stand-in. */
    static void serve() throws IOException {
        stopServer();
        server = WeatherServer.start(0);
        System.setProperty("client.server", "127.0.0.1:" + server.port());
    }

    /** Starts the program with the home given and ends the splash with the right soft key. */
    static SplashScreen start(File home) throws IOException {
        if (server == null) {
            serve();
        }
        Emulator.start(home, "app.splash.WeatherMIDlet");
        SplashScreen splash = Emulator.waitFor(SplashScreen.class, 5000);
        Emulator.key(-7);
        Emulator.waitUntil("the splash ends", () -> !(Emulator.current() instanceof SplashScreen), 5000);
        return splash;
    }

    /** A first start: the prompt's Yes, a search, the row picked, the download confirmed. */
    void startWith(String query, String row) throws IOException {
        start(home.getRoot());
        Emulator.waitForTitle("Startup", 5000);
        press("Yes");
        download(query, row);
    }

    /** From the search form: searches, picks the row and confirms the download. */
    static void download(String query, String row) {
        search(query);
        Emulator.waitForTitle("Locations", 5000);
        select(row);
        press("Yes");
        waitForCommand("Climate");
    }

    static void search(String text) {
        Form form = (Form) Emulator.waitForTitle("Search", 5000);
        ((TextField) form.get(1)).setString(text);
        press("OK");
    }

    /** Presses a command once the screen that carries it is on display. */
    static void press(String label) {
        waitForCommand(label);
        Emulator.press(label);
    }

    /** Picks a row of the list once a list is on display. */
    static void select(String row) {
        Emulator.waitFor(javax.microedition.lcdui.List.class, 5000);
        Emulator.select(row);
    }

    static Displayable waitForCommand(String label) {
        Emulator.waitUntil("a screen with " + label, () -> Emulator.command(Emulator.current(), label) != null, 5000);
        return Emulator.current();
    }

    /** The English name of the day this many days from today. */
    static String dayName(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(day.getTime());
    }

    /** The text lines the forecast canvas on display draws. */
    @SuppressWarnings("unchecked")
    static List<String> lines() {
        ForecastCanvas canvas = Emulator.waitFor(ForecastCanvas.class, 5000);
        // Painted on the emulator's event thread, so no repaint of its own runs at the same time.
        List<List<String>> painted = new Vector<>();
        Emulator.display().callSerially(() -> {
            Emulator.paint(canvas);
            painted.add(new Vector<>((Vector<String>) Emulator.field(canvas, "lines")));
        });
        Emulator.waitUntil("the canvas is painted", () -> !painted.isEmpty(), 5000);
        return painted.get(0);
    }

    /** The text the forecast canvas on display draws, its lines joined by spaces. */
    static String text() {
        return String.join(" ", lines());
    }
}
