package app.splash;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The weather program: shows the splash screen, then the first-run prompt (screen 20) when no
 * location is saved, else the startup screen of the saved current location.
 */
public class WeatherMIDlet extends MIDlet {
    private static Strings strings;
    private WeatherScreens screens;

    /**
     * Loads the texts on first use; WeatherScreens reads them in its static initialiser.
     */
    static Strings getStrings() {
        if (strings == null) {
            strings = new Strings("/strings.txt");
        }

        return strings;
    }

    protected void startApp() {
        // Called again after pauseApp; the screens are running already then.
        if (screens != null) {
            return;
        }

        getStrings();
        Preferences.load();
        screens = new WeatherScreens(this);
        // Set before the first showScreen, which saves it as the current location.
        WeatherScreens.currentLocation = Preferences.getCurrentLocation();

        // The splash screen does not switch by itself, as the first screen is built only when
        // it ends.
        final SplashScreen splash = new SplashScreen(Display.getDisplay(this), null);
        splash.disableAutoSwitch();

        new Thread() {
            public void run() {
                while (!splash.isFinished()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException exception) {
                    }
                }

                if (Preferences.getLocations().length == 0) {
                    screens.showScreen(20);
                } else {
                    screens.showScreen(Preferences.getStartupScreen());
                }
            }
        }.start();
    }

    protected void pauseApp() {
    }

    /**
     * Preferences are saved on every change, so there is nothing left to save here.
     */
    public void destroyApp(boolean unconditional) {
    }

    void show(Displayable displayable) {
        Display.getDisplay(this).setCurrent(displayable);
    }
}
