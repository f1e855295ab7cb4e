/*
 * Builds the application's screens by numeric id and handles every command they raise. showScreen
 * records the screen being left, builds a fresh ForecastCanvas configured with display colors,
 * date, status text and index, then shows either that canvas with a set of commands or a Form,
 * List or Alert. commandAction reads the static screen id to decide what shared commands such as
 * OK, Yes, No and Back mean, and maps them to new screen ids. Work that fetches data first shows
 * loading screen 11, whose animation thread stops once a later showScreen call replaces
 * forecastCanvas. The static currentLocation, climateMonth and screen fields and the reused
 * locationList carry state from one screen to the next.
 */
package app.splash;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

public class WeatherScreens implements CommandListener {
    public static String warningText = null;
    /**
     * Screen 9 builds its list from this array, and selectLocation indexes it by list position, so
     * the array must not change between showing screen 9 and handling the choice.
     */
    public Location[] locations;
    /**
     * Initialized when the class loads, so WeatherMIDlet must be able to supply the strings before
     * WeatherScreens is first touched; the constructor reads every command label from it.
     */
    public static Strings strings = WeatherMIDlet.getStrings();
    /**
     * Message shown by error screen 19; callers set it just before showScreen(19).
     */
    public String errorMessage;
    /**
     * Location being selected or fetched. It is copied into Preferences when the startup screen is
     * shown and in fetchCurrent.
     */
    public static Location currentLocation;

    /**
     * Id of the screen most recently built. commandAction uses it to route shared commands, and
     * showScreen compares it with the new id to fill previousScreen.
     */
    public static int screen;
    /**
     * Climate page number for screen 14, kept within 1–12 by showNext and reset to 1 when leaving
     * the climate or location screens by Back or OK.
     */
    public static int climateMonth = 1;
    public final WeatherMIDlet midlet;

    private final Command backCommand;
    private final Command detailsCommand;
    private final Command exitCommand;
    private final Command okCommand;
    private final Command settingsCommand;
    private final Command plus12hCommand;
    private final Command todayCommand;
    private final Command oneDayCommand;
    private final Command threeDayCommand;
    private final Command trendCommand;
    private final Command climateCommand;
    private final Command locationsCommand;
    private final Command marineCommand;
    private final Command aboutCommand;
    private final Command satelliteCommand;
    private final Command yesCommand;
    private final Command noCommand;
    private final Command helpCommand;
    private final Command deleteCommand;
    private final Command deleteAllCommand;
    private final Command selectCommand;
    private final Command nextCommand;
    private final Command searchCommand;

    /**
     * Default target for Back, OK and No. It holds only one step, so going back twice alternates
     * between two screens: from 3 to settings 5, Back shows 3 with previousScreen now 5, and a
     * second Back shows 5 again.
     */
    private int previousScreen;
    boolean plus12hRequested = false;
    /**
     * Reset to 0 whenever a screen other than 1 or 2 is built, so a paging offset survives only
     * while moving between those two screens.
     */
    int pageOffset = 0;
    boolean firstLoad = true;

    private List locationList;
    private Form form;
    private TextField searchField;
    private ChoiceGroup startupChoice;
    private ChoiceGroup unitChoice;
    private ChoiceGroup windChoice;
    private ChoiceGroup updateChoice;

    /**
     * Replaced on every showScreen call. The loading-animation thread reads it from another thread
     * to learn that a new screen exists, and volatile makes that replacement visible to it.
     */
    private volatile ForecastCanvas forecastCanvas;
    /**
     * Filled by the satellite download thread just before it shows screen 22.
     */
    private Image satelliteImage = null;
    private boolean deleteAllPending = false;

    private String statusText;
    /**
     * Passed to each new canvas. Fetches set it to null, and Today sets it to the current date
     * before showing screen 1.
     */
    private Date forecastDate;
    private int position, index;

    /**
     * Builds every command once with localized labels. commandAction checks EXIT and BACK types
     * before it compares command identity, so any command of those types is routed by type alone;
     * noCommand uses CANCEL and is therefore matched by identity.
     */
    WeatherScreens(WeatherMIDlet midlet) {
        this.midlet = midlet;
        backCommand = new Command(strings.get("back"), Command.BACK, 0);
        detailsCommand = new Command(strings.get("details"), Command.SCREEN, 0);
        okCommand = new Command(strings.get("ok"), Command.SCREEN, 0);
        settingsCommand = new Command(strings.get("settings"), Command.SCREEN, 1);
        plus12hCommand = new Command(strings.get("plus12h"), Command.SCREEN, 1);
        todayCommand = new Command(strings.get("today"), Command.SCREEN, 1);
        oneDayCommand = new Command(strings.get("1-day"), Command.SCREEN, 1);
        threeDayCommand = new Command(strings.get("3-day"), Command.SCREEN, 1);
        trendCommand = new Command(strings.get("trend"), Command.SCREEN, 1);
        climateCommand = new Command(strings.get("climate"), Command.SCREEN, 1);
        locationsCommand = new Command(strings.get("locations"), Command.SCREEN, 1);
        marineCommand = new Command(strings.get("marine"), Command.SCREEN, 1);
        aboutCommand = new Command(strings.get("about"), Command.SCREEN, 1);
        satelliteCommand = new Command(strings.get("satellite_map"), Command.SCREEN, 1);
        yesCommand = new Command(strings.get("yes"), Command.SCREEN, 0);
        noCommand = new Command(strings.get("no"), Command.CANCEL, 1);
        exitCommand = new Command(strings.get("exit"), Command.EXIT, 0);
        helpCommand = new Command(strings.get("help"), Command.SCREEN, 2);
        deleteCommand = new Command(strings.get("delete"), Command.SCREEN, 1);
        deleteAllCommand = new Command(strings.get("delete_all"), Command.SCREEN, 1);
        selectCommand = new Command(strings.get("select"), Command.SCREEN, 1);
        nextCommand = new Command(strings.get("next"), Command.SCREEN, 0);
        searchCommand = new Command(strings.get("search"), Command.SCREEN, 1);
    }

    public void setDate(Date forecastDate) {
        this.forecastDate = forecastDate;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Records the screen being left, sets the new id, builds a fresh canvas and then shows the
     * widget for screenId. Some cases call showScreen again for another id, which overwrites
     * screen and previousScreen in turn.
     */
    public void showScreen(int screenId) {
        try {
            // The "no data" and "new data" prompts are not remembered as the previous screen
            switch (screen) {
                case 12:
                case 13:
                    break;
                default:
                    previousScreen = screen;
            }

            // Set before any building, so a nested showScreen call below sees this id as the
            // screen being left.
            screen = screenId;
            Display display = Display.getDisplay(midlet);

            // Colors come from the device theme; the highlighted background color serves as the
            // error text color.
            int borderColor = display.getColor(Display.COLOR_FOREGROUND);
            int backgroundColor = display.getColor(Display.COLOR_BACKGROUND);
            int textColor = display.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND);
            int errorTextColor = display.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND);

            // A new canvas on every call is what ends the loading animation in case 11, so reusing
            // an old canvas here would leave that thread running.
            forecastCanvas = new ForecastCanvas();
            forecastCanvas.setFullScreenMode(false);
            forecastCanvas.setScreens(this);
            forecastCanvas.setBorderColor(borderColor);
            forecastCanvas.setTextColor(textColor);
            forecastCanvas.setBackgroundColor(backgroundColor);
            forecastCanvas.setErrorTextColor(errorTextColor);
            forecastCanvas.setScreen(screenId);
            forecastCanvas.setStrings(strings);
            forecastCanvas.setIndex(index);

            Calendar calendar = Calendar.getInstance();
            String day;
            String month;

            forecastCanvas.setDate(forecastDate);
            forecastCanvas.setStatusText(statusText);
            forecastCanvas.setCommandListener(this);

            // Showing the startup screen is what stores currentLocation as the saved current
            // location; selectLocation depends on this.
            if (screenId == Preferences.getStartupScreen())
                Preferences.setCurrentLocation(currentLocation);

            if (screenId != 1 && screenId != 2)
                pageOffset = 0;

            switch (screenId) {
                // Today view. It is the only canvas screen whose left command depends on whether
                // it is the startup screen and that also offers Details and +12h.
                case 1:
                    if (Preferences.getCurrentLocation() == null) {
                        showScreen(6);
                    }

                    forecastCanvas.setTitle(Preferences.getCurrentLocation().getDisplayName());

                    // Continues only if screen is still 1; a nested showScreen call above changes
                    // it.
                    if (screen != 1)
                        break;

                    if (Preferences.getStartupScreen() == 1) {
                        forecastCanvas.addCommand(exitCommand);
                    } else {
                        forecastCanvas.addCommand(backCommand);
                    }

                    forecastCanvas.addCommand(detailsCommand);
                    forecastCanvas.addCommand(plus12hCommand);
                    forecastCanvas.addCommand(threeDayCommand);
                    forecastCanvas.addCommand(trendCommand);
                    forecastCanvas.addCommand(todayCommand);
                    forecastCanvas.addCommand(climateCommand);
                    forecastCanvas.addCommand(locationsCommand);
                    forecastCanvas.addCommand(marineCommand);
                    forecastCanvas.addCommand(satelliteCommand);
                    forecastCanvas.addCommand(aboutCommand);
                    forecastCanvas.addCommand(helpCommand);
                    forecastCanvas.addCommand(settingsCommand);
                    forecastCanvas.addCommand(exitCommand);

                    midlet.show(forecastCanvas);
                    break;

                case 2:
                    // Requires forecastDate to be set; fetches clear it to null.
                    calendar.setTime(forecastDate);

                    // Calendar.MONTH counts from 0, so 1 is added and single digits are padded:
                    // March gives "3", then "03". A date of the 5th in March yields a title of the
                    // localized day name, two spaces, then "5.03".
                    month = calendar.get(Calendar.MONTH) + 1 + "";

                    if (month.length() == 1) {
                        month = "0" + month;
                    }

                    day = strings.get(strings.dayKey(calendar.get(Calendar.DAY_OF_WEEK)));
                    forecastCanvas.setTitle(day + "  " + calendar.get(Calendar.DAY_OF_MONTH) + "." + month);
                    forecastCanvas.addCommand(backCommand);
                    forecastCanvas.setCommandListener(this);

                    midlet.show(forecastCanvas);
                    break;

                case 3:
                    forecastCanvas.setTitle(Preferences.getCurrentLocation().getDisplayName());

                    // On the startup screen the left command leaves the app, since there is no
                    // earlier view to go back to; screens 1 and 4 make the same choice.
                    if (Preferences.getStartupScreen() == 3) {
                        forecastCanvas.addCommand(exitCommand);
                    } else {
                        forecastCanvas.addCommand(backCommand);
                    }

                    forecastCanvas.addCommand(trendCommand);
                    forecastCanvas.addCommand(todayCommand);
                    forecastCanvas.addCommand(climateCommand);
                    forecastCanvas.addCommand(locationsCommand);
                    forecastCanvas.addCommand(marineCommand);
                    forecastCanvas.addCommand(satelliteCommand);
                    forecastCanvas.addCommand(settingsCommand);
                    forecastCanvas.addCommand(aboutCommand);
                    forecastCanvas.addCommand(helpCommand);
                    forecastCanvas.addCommand(exitCommand);
                    forecastCanvas.setCommandListener(this);

                    midlet.show(forecastCanvas);
                    break;

                case 4:
                    forecastCanvas.setTitle(Preferences.getCurrentLocation().getDisplayName());

                    if (Preferences.getStartupScreen() == 4) {
                        forecastCanvas.addCommand(exitCommand);
                    } else {
                        forecastCanvas.addCommand(backCommand);
                    }

                    forecastCanvas.addCommand(threeDayCommand);
                    forecastCanvas.addCommand(todayCommand);
                    forecastCanvas.addCommand(climateCommand);
                    forecastCanvas.addCommand(locationsCommand);
                    forecastCanvas.addCommand(marineCommand);
                    forecastCanvas.addCommand(satelliteCommand);
                    forecastCanvas.addCommand(settingsCommand);
                    forecastCanvas.addCommand(aboutCommand);
                    forecastCanvas.addCommand(helpCommand);
                    forecastCanvas.addCommand(exitCommand);
                    forecastCanvas.setCommandListener(this);

                    midlet.show(forecastCanvas);
                    break;

                // Settings form. Its choice indexes must match the order commandAction reads back
                // on OK.
                case 5:
                    String[] startupStrings = {strings.get("today"), strings.get("3-day"), strings.get("trend")};
                    startupChoice = new ChoiceGroup(strings.get("startup"), ChoiceGroup.EXCLUSIVE, startupStrings, null);

                    // Startup ids 1, 3 and 4 map to choice indexes 0, 1 and 2; any other stored id
                    // leaves the group's default selection.
                    if (Preferences.getStartupScreen() == 1) {
                        startupChoice.setSelectedIndex(0, true);
                    } else if (Preferences.getStartupScreen() == 3) {
                        startupChoice.setSelectedIndex(1, true);
                    } else if (Preferences.getStartupScreen() == 4) {
                        startupChoice.setSelectedIndex(2, true);
                    }

                    String[] unitStrings = {strings.get("metric"), strings.get("imperial")};
                    unitChoice = new ChoiceGroup(strings.get("unit_system"), ChoiceGroup.EXCLUSIVE, unitStrings, null);

                    if (Preferences.isMetric()) {
                        unitChoice.setSelectedIndex(0, true);
                    } else {
                        unitChoice.setSelectedIndex(1, true);
                    }

                    String[] windStrings = {strings.get("kilometers_per_hour"), strings.get("beaufort"), strings.get("meters_per_second"), strings.get("miles_per_hour")};
                    windChoice = new ChoiceGroup(strings.get("wind_measure"), ChoiceGroup.EXCLUSIVE, windStrings, null);

                    // The stored wind unit is used directly as a choice index, so it must lie in
                    // 0–3 in the order km/h, Beaufort, m/s, mph.
                    windChoice.setSelectedIndex(Preferences.getWindUnit(), true);

                    // Index 0 means ask before updating, index 1 means update automatically;
                    // screens 12 and 13 skip their prompt in the second case.
                    String[] updateStrings = {strings.get("always_ask"), strings.get("automatically")};
                    updateChoice = new ChoiceGroup(strings.get("update"), ChoiceGroup.EXCLUSIVE, updateStrings, null);

                    if (Preferences.isAskBeforeUpdate()) {
                        updateChoice.setSelectedIndex(0, true);
                    } else {
                        updateChoice.setSelectedIndex(1, true);
                    }

                    form = new Form(strings.get("settings"));
                    form.append(startupChoice);
                    form.append(unitChoice);
                    form.append(windChoice);
                    form.append(updateChoice);
                    form.addCommand(okCommand);
                    form.addCommand(backCommand);
                    form.setCommandListener(this);

                    midlet.show(form);
                    break;

                // Saved-location list. With no saved locations it goes straight to search screen
                // 8.
                case 6:
                    try {
                        Location[] locations = Preferences.getLocations();

                        if (locations.length == 0) {
                            showScreen(8);
                            break;
                        }

                        String[] locationStrings = new String[locations.length];

                        for (int i = 0; i < locations.length; i++) {
                            // Display names fill the list, and fetchSelected and deleteLocation
                            // later look the location up by that same string.
                            locationStrings[i] = locations[i].getDisplayName();
                        }

                        locationList = new List(strings.get("choose_location"), Choice.IMPLICIT, locationStrings, null);
                        locationList.addCommand(backCommand);
                        locationList.addCommand(selectCommand);
                        locationList.addCommand(searchCommand);
                        locationList.addCommand(deleteCommand);
                        locationList.addCommand(deleteAllCommand);
                        locationList.addCommand(aboutCommand);
                        locationList.addCommand(helpCommand);
                        locationList.addCommand(exitCommand);
                        locationList.setCommandListener(this);

                        midlet.show(locationList);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    break;

                // Detail-range list. It reuses the locationList field, replacing any location list
                // held there.
                case 7:
                    String[] itemStrings = {strings.get("1-day"), strings.get("3-day"), strings.get("7-day")};

                    locationList = new List(strings.get("details"), Choice.IMPLICIT, itemStrings, null);
                    locationList.addCommand(backCommand);
                    locationList.setCommandListener(this);
                    form.setCommandListener(this);

                    midlet.show(locationList);
                    break;

                case 8:
                    // Forces the Back target to screen 1 whatever screen came before, overriding
                    // the value set at the top of this method.
                    previousScreen = 1;
                    form = new Form(strings.get("search"));
                    // Search text is limited to 30 characters of any kind.
                    searchField = new TextField(strings.get("search"), "", 30, TextField.ANY);
                    form.append(new Spacer(40, 40));
                    form.append(searchField);
                    form.addCommand(okCommand);
                    form.addCommand(backCommand);
                    form.setCommandListener(this);

                    midlet.show(form);
                    break;

                case 9:
                    // Uses the locations field, not Preferences, and shows plain names rather than
                    // display names. With no entries it shows error 19 instead of an empty list.
                    if (locations.length == 0) {
                        errorMessage = strings.get("no_city_names");
                        showScreen(19);
                        break;
                    }

                    String[] locationStrings = new String[locations.length];

                    for (int i = 0; i < locations.length; i++) {
                        locationStrings[i] = locations[i].getName();
                    }

                    locationList = new List(strings.get("locations"), Choice.IMPLICIT, locationStrings, null);
                    locationList.addCommand(okCommand);
                    locationList.addCommand(backCommand);
                    locationList.setCommandListener(this);

                    midlet.show(locationList);
                    break;

                case 11:
                    // Full-screen loading animation, shown while a search, fetch or image download
                    // runs on another thread.
                    final LoadingCanvas loadingCanvas = new LoadingCanvas();
                    loadingCanvas.setBorderColor(borderColor);
                    loadingCanvas.setBackgroundColor(backgroundColor);
                    loadingCanvas.setStrings(strings);
                    loadingCanvas.setFullScreenMode(true);

                    if (currentLocation != null) {
                        loadingCanvas.setTitle(currentLocation.getName());
                    }

                    midlet.show(loadingCanvas);
                    // Every showScreen call builds a new forecastCanvas, so this one stays in
                    // place only while the loading screen is up.
                    final ForecastCanvas loadingScreen = forecastCanvas;

                    // Cycles the loading animation frames until the next screen is shown
                    new Thread() {
                        public void run() {
                            // The check runs only between 4-frame cycles of about 400 ms, so the
                            // thread may draw up to one more cycle after the next screen is built.
                            while (forecastCanvas == loadingScreen) {
                                for (int frame = 0; frame < 4; frame++) {
                                    loadingCanvas.setFrame(frame);
                                    loadingCanvas.repaint();

                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception exception) {
                                    }
                                }
                            }
                        }
                    }.start();

                    break;

                // No-data prompt for currentLocation. With automatic updates on, it fetches at
                // once instead; Yes then falls to fetchCurrent in commandAction, and No returns to
                // the location list.
                case 12:
                    if (!Preferences.isAskBeforeUpdate()) {
                        fetchCurrent();
                        break;
                    }

                    forecastCanvas.setTitle(currentLocation.getDisplayName());
                    forecastCanvas.setMessage(strings.get("no_data_phrase"));
                    forecastCanvas.addCommand(yesCommand);
                    forecastCanvas.addCommand(noCommand);
                    forecastCanvas.setCommandListener(this);

                    midlet.show(forecastCanvas);
                    break;

                // Newer-data prompt. Yes fetches again; No shows the startup screen with the data
                // already held.
                case 13:
                    if (!Preferences.isAskBeforeUpdate()) {
                        fetchCurrent();
                        break;
                    }

                    forecastCanvas.setTitle(strings.get("locations"));
                    forecastCanvas.setMessage(strings.get("new_data_phrase1") + " " + currentLocation.getDisplayName() + ", " + strings.get("new_data_phrase2"));
                    forecastCanvas.addCommand(yesCommand);
                    forecastCanvas.addCommand(noCommand);
                    forecastCanvas.setCommandListener(this);

                    midlet.show(forecastCanvas);
                    break;

                // Climate page for climateMonth. Next advances the month through showNext; Back
                // and OK reset it to 1.
                case 14:
                    forecastCanvas.setTitle(Preferences.getCurrentLocation().getDisplayName());
                    forecastCanvas.addCommand(backCommand);
                    forecastCanvas.addCommand(nextCommand);
                    forecastCanvas.setCommandListener(this);

                    midlet.show(forecastCanvas);
                    break;

                case 15:
                    form = new Form(Preferences.getCurrentLocation().getDisplayName());
                    forecastCanvas.setTitle(Preferences.getCurrentLocation().getDisplayName());
                    forecastCanvas.addCommand(backCommand);
                    forecastCanvas.setCommandListener(this);

                    midlet.show(forecastCanvas);
                    break;

                // About box; it stays until Back, which returns to previousScreen.
                case 16:
                    Alert alert = new Alert(strings.get("about"));
                    alert.setString("Northwind Handsets and Skyline Forecasts\nWeatherForecast version LG91");
                    alert.setTimeout(Alert.FOREVER);
                    alert.addCommand(backCommand);
                    alert.setCommandListener(this);

                    midlet.show(alert);
                    break;

                // Exit confirmation reached by every EXIT-type command. Yes ends the MIDlet; No
                // returns to previousScreen.
                case 17:
                    forecastCanvas.setTitle(strings.get("exit"));
                    forecastCanvas.setMessage(strings.get("confirm_exit_phrase"));
                    forecastCanvas.addCommand(yesCommand);
                    forecastCanvas.addCommand(noCommand);
                    forecastCanvas.setCommandListener(this);

                    midlet.show(forecastCanvas);
                    break;

                // Same commands as screen 1 except that Back always replaces Exit; Details from
                // here also opens screen 2.
                case 18:
                    forecastCanvas.setTitle(Preferences.getCurrentLocation().getDisplayName());
                    forecastCanvas.addCommand(backCommand);
                    forecastCanvas.addCommand(detailsCommand);
                    forecastCanvas.addCommand(threeDayCommand);
                    forecastCanvas.addCommand(todayCommand);
                    forecastCanvas.addCommand(climateCommand);
                    forecastCanvas.addCommand(locationsCommand);
                    forecastCanvas.addCommand(marineCommand);
                    forecastCanvas.addCommand(satelliteCommand);
                    forecastCanvas.addCommand(settingsCommand);
                    forecastCanvas.addCommand(aboutCommand);
                    forecastCanvas.addCommand(helpCommand);
                    forecastCanvas.addCommand(exitCommand);
                    forecastCanvas.setCommandListener(this);

                    midlet.show(forecastCanvas);
                    break;

                // Error screen for errorMessage. OK returns to the startup screen when it was
                // reached from screen 14 or 15, and to the location list otherwise.
                case 19:
                    forecastCanvas.setTitle("Error");
                    forecastCanvas.setMessage(errorMessage);
                    forecastCanvas.addCommand(okCommand);
                    forecastCanvas.setCommandListener(this);

                    midlet.show(forecastCanvas);
                    break;

                // Startup prompt. Yes opens search screen 8 and No ends the application.
                case 20:
                    Alert startupAlert = new Alert(strings.get("startup"));
                    startupAlert.setString(strings.get("help_phrase"));
                    startupAlert.setTimeout(Alert.FOREVER);
                    startupAlert.addCommand(yesCommand);
                    startupAlert.addCommand(noCommand);
                    startupAlert.setCommandListener(this);

                    midlet.show(startupAlert);
                    break;

                case 21:
                    Alert helpAlert = new Alert(strings.get("help"));
                    helpAlert.setString(strings.get("help_phrase"));
                    helpAlert.setTimeout(Alert.FOREVER);
                    helpAlert.addCommand(backCommand);
                    helpAlert.setCommandListener(this);

                    midlet.show(helpAlert);
                    break;

                // Shows the image the satellite thread downloaded; Back and OK both return to the
                // startup screen.
                case 22:
                    Form satelliteForm = new Form(Preferences.getCurrentLocation().getDisplayName());
                    satelliteForm.append(new Spacer(30, 30));
                    satelliteForm.append(new ImageItem("", satelliteImage, ImageItem.LAYOUT_CENTER, ""));
                    satelliteForm.addCommand(backCommand);
                    satelliteForm.setCommandListener(this);

                    midlet.show(satelliteForm);
                    break;

                case 23:
                    Alert deleteAlert;

                    // deleteAllPending picks the title here and the action on Yes. Delete all sets
                    // it and Delete clears it, so a cancelled delete-all leaves Delete single.
                    if (deleteAllPending) {
                        deleteAlert = new Alert(strings.get("delete_all"));
                    } else {
                        deleteAlert = new Alert(strings.get("delete"));
                    }

                    deleteAlert.setString(strings.get("confirm"));
                    deleteAlert.setTimeout(Alert.FOREVER);
                    deleteAlert.addCommand(yesCommand);
                    deleteAlert.addCommand(noCommand);
                    deleteAlert.setCommandListener(this);

                    midlet.show(deleteAlert);
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Routes commands in a fixed order: EXIT and BACK types first, then each command by identity,
     * then implicit list selections. Shared commands such as OK, Yes and No act according to the
     * current screen id.
     */
    public void commandAction(Command command, Displayable displayable) {

        // Every EXIT-type command, whatever its label, leads to confirmation screen 17 instead of
        // quitting at once.
        if (command.getCommandType() == Command.EXIT) {
            showScreen(17);
            return;
        }

        if (command.getCommandType() == Command.BACK) {
            // Screen 6 has no break and falls into 14, so Back from either resets climateMonth to 1
            // and returns to the startup screen. Screen 9 likewise falls into 19, and both go back
            // to the location list.
            switch (screen) {
                case 6:
                    climateMonth = 1;

                case 14:
                    climateMonth = 1;
                    showScreen(Preferences.getStartupScreen());
                    break;

                case 9:

                case 19:
                    showScreen(6);
                    break;

                case 22:
                    showScreen(Preferences.getStartupScreen());
                    break;

                // Back from any other screen returns to previousScreen, which holds only one step
                // of history.
                default:
                    showScreen(previousScreen);
            }

            return;
        }

        if (command == plus12hCommand) {
            showPlus12h();
        } else if (command == detailsCommand) {
            // Details opens the day view only from screens 1 and 18; elsewhere it does nothing.
            switch (screen) {
                case 1:
                case 18:
                    showScreen(2);
                    break;

                default:
                    break;
            }
        } else if (command == okCommand) {
            switch (screen) {
                // Reverses the mapping used when the form was built, choice indexes 0, 1 and 2
                // becoming startup ids 1, 3 and 4, saves every setting, then shows the startup
                // screen so the change takes effect at once.
                case 5:
                    if (startupChoice.getSelectedIndex() == 0) {
                        Preferences.setStartupScreen(1);
                    } else if (startupChoice.getSelectedIndex() == 1) {
                        Preferences.setStartupScreen(3);
                    } else if (startupChoice.getSelectedIndex() == 2) {
                        Preferences.setStartupScreen(4);
                    }

                    if (unitChoice.getSelectedIndex() == 0) {
                        Preferences.setMetric(true);
                    } else {
                        Preferences.setMetric(false);
                    }

                    if (updateChoice.getSelectedIndex() == 0) {
                        Preferences.setAskBeforeUpdate(true);
                    } else {
                        Preferences.setAskBeforeUpdate(false);
                    }

                    Preferences.setWindUnit(windChoice.getSelectedIndex());
                    showScreen(Preferences.getStartupScreen());
                    break;

                case 8:
                    // Marks the next loaded result as coming from a fresh search.
                    firstLoad = true;
                    String locationName = searchField.getString();

                    if (locationName.equals("")) {
                        errorMessage = strings.get("no_city_names");
                        showScreen(19);
                    } else if (locationName == null) {
                        errorMessage = strings.get("no_city_names");
                        showScreen(19);
                    } else {
                        // The loading screen goes up before the search starts. DataService.search
                        // gets this instance, so it can show whichever screen follows.
                        showScreen(11);
                        DataService.search(locationName, this);
                    }
                    break;

                case 9:
                    selectLocation();
                    break;

                case 14:
                    climateMonth = 1;
                    showScreen(Preferences.getStartupScreen());
                    break;

                // Checks screen 15, then 14; any other origin returns to the location list.
                case 19:
                    if (previousScreen == 15) {
                        showScreen(Preferences.getStartupScreen());
                        break;
                    }

                    if (previousScreen == 14) {
                        showScreen(Preferences.getStartupScreen());
                        break;
                    }

                    showScreen(6);
                    break;

                case 22:
                    showScreen(Preferences.getStartupScreen());
                    break;

                default:
                    showScreen(previousScreen);
            }
        } else if (command == settingsCommand) {
            showScreen(5);
        } else if (command == oneDayCommand) {
            showScreen(1);
        } else if (command == threeDayCommand) {
            showScreen(3);
        } else if (command == trendCommand) {
            showScreen(4);
        } else if (command == locationsCommand) {
            showScreen(6);
        } else if (command == yesCommand) {
            // Yes on the no-data and new-data prompts, 12 and 13, reaches the default case and
            // fetches currentLocation.
            switch (screen) {
                case 17:
                    midlet.destroyApp(false);
                    midlet.notifyDestroyed();
                    break;

                case 20:
                    showScreen(8);
                    break;

                case 23:
                    if (deleteAllPending) {
                        deleteAll();
                        deleteAllPending = false;
                    } else {
                        // The alert does not replace locationList, so the item selected on list
                        // screen 6 is still what gets deleted; locationList must still hold that
                        // list when Yes arrives.
                        deleteLocation(locationList.getString(locationList.getSelectedIndex()));
                    }
                    break;

                default:
                    fetchCurrent();
                    break;
            }
        } else if (command == noCommand) {
            // No on the no-data prompt returns to the list, on the newer-data prompt keeps the old
            // data, and on the startup prompt ends the application.
            switch (screen) {
                case 12:
                    showScreen(6);
                    break;

                case 13:
                    showScreen(Preferences.getStartupScreen());
                    break;

                case 20:
                    midlet.destroyApp(false);
                    midlet.notifyDestroyed();
                    break;

                default:
                    showScreen(previousScreen);
                    break;
            }
        } else if (command == climateCommand) {
            showScreen(14);
        } else if (command == marineCommand) {
            showScreen(15);
        } else if (command == aboutCommand) {
            showScreen(16);
        } else if (command == satelliteCommand) {
            // Downloads the satellite image off the UI thread. showScreen(11) runs first, and the
            // thread's own showScreen call then replaces forecastCanvas, which stops the
            // animation.
            Thread thread = new Thread() {
                public void run() {
                    ConfigReader configReader = new ConfigReader("client");
                    String url = "http://" + configReader.get("server") + "/images/cw/satellite/" + Preferences.getCurrentLocation().getSatelliteCode() + "/mobile/" + Preferences.getCurrentLocation().getSatelliteCode() +  ".png";

                    try {
                        satelliteImage = Image.createImage(HttpUtil.openStream(url));
                        showScreen(22);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // Any failure to download or decode the image shows error 19 with the
                        // no-forecast message.
                        errorMessage = strings.get("no_forecast");
                        showScreen(19);
                    }
                }
            };

            showScreen(11);
            thread.start();
        } else if (command == exitCommand) {
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
        } else if (command == helpCommand) {
            showScreen(21);
        } else if (command == todayCommand) {
            // Resets the view date to the data service's current date before showing the Today
            // screen.
            forecastDate = DataService.getCurrentDate();
            showScreen(1);
        } else if (command == deleteCommand) {
            // Both delete commands set the flag before screen 23, so the alert title and the Yes
            // action always agree.
            deleteAllPending = false;
            showScreen(23);
        } else if (command == deleteAllCommand) {
            deleteAllPending = true;
            showScreen(23);
        } else if (command == nextCommand) {
            showNext();
        } else if (command == selectCommand) {
            switch (screen) {
                case 6:
                    fetchSelected();
                    break;

                default:
                    // Forwards the selection to the forecast canvas as key code 8
                    forecastCanvas.keyPressed(8);
                    break;
            }
        } else if (command == searchCommand) {
            showScreen(8);
        } else {
            switch (screen) {
                case 6:
                    fetchSelected();
                    break;

                case 9:
                    selectLocation();
                    break;
            }
        }
    }

    /**
     * Sets plus12hRequested before building screen 1, so the flag is in place while it is built.
     */
    public void showPlus12h() {
        plus12hRequested = true;
        showScreen(1);
    }

    /**
     * Requires currentLocation to be set. It clears the date, stores the location, shows the
     * loading screen and asks DataService to fetch by the location's code.
     */
    public void fetchCurrent() {
        forecastDate = null;
        Preferences.setCurrentLocation(currentLocation);
        showScreen(11);
        DataService.fetchForecast(currentLocation.getCode(), this);
    }

    /**
     * climateMonth cycles 1 to 12. At 12 it is reset to 0 and the increment makes it 1, so the page
     * after 12 is page 1 again.
     */
    public void showNext() {
        if (climateMonth == 12) {
            climateMonth = 0;
        }

        climateMonth++;
        showScreen(14);
    }

    /**
     * The list index is used directly on the locations array, which must be in the order screen 9
     * built its list from. Known data goes straight to the startup screen, which also stores
     * currentLocation as the saved location through showScreen.
     */
    private void selectLocation() {
        int locationIndex = locationList.getSelectedIndex();
        currentLocation = locations[locationIndex];

        if (!DataService.hasData(currentLocation)) {
            showScreen(12);
        } else {
            showScreen(Preferences.getStartupScreen());
        }
    }

    /**
     * The selected name is read before the loading screen and the thread start, and is captured as
     * a final local for the thread. The thread checks, in order, for no data (prompt 12), newer
     * data (prompt 13), and otherwise saves the location and shows the startup screen; each
     * outcome ends the loading animation.
     */
    private void fetchSelected() {
        int selectedLocationIndex = locationList.getSelectedIndex();
        final String locationName = locationList.getString(selectedLocationIndex);

        Thread thread = new Thread() {
            public void run() {
                forecastDate = null;
                // Looks the location up by its display name, the same string screen 6 placed in
                // the list.
                currentLocation = Preferences.findLocation(locationName);
                String locationCode = currentLocation.getCode();

                if (!DataService.hasData(currentLocation)) {
                    showScreen(12);
                    return;
                }

                if (DataService.hasNewData(locationCode)) {
                    showScreen(13);
                    return;
                }

                Preferences.setCurrentLocation(currentLocation);
                showScreen(Preferences.getStartupScreen());
            }
        };

        showScreen(11);
        thread.start();
    }

    private void deleteLocation(String locationName) {
        Location location = Preferences.findLocation(locationName);
        // The list is read before the removal, so a length of 1 means the location being removed
        // was the last one.
        Location[] locations = Preferences.getLocations();
        final String locationCode = location.getCode();

        Preferences.removeLocation(location);

        // With no locations left, the whole forecast cache and the WeatherData store are cleared
        // at once; otherwise only this location's data is deleted on a background thread.
        if (locations.length == 1) {
            Preferences.setForecastCache(new Hashtable());
            Preferences.deleteStore("WeatherData");
        } else {
            Thread thread = new Thread() {
                public void run() {
                    DataService.deleteData(locationCode);
                }
            };

            thread.start();
        }

        // Rebuilds the list; if it is now empty, screen 6 goes on to search screen 8.
        showScreen(6);
    }

    /**
     * Removes every saved location at once, then clears the WeatherData store and the forecast
     * cache on a background thread.
     */
    private void deleteAll() {
        Location[] locations = Preferences.getLocations();

        for (int i = 0; i < locations.length; i++) {
            Preferences.removeLocation(locations[i]);
        }

        Thread thread = new Thread() {
            public void run() {
                Preferences.deleteStore("WeatherData");
                Preferences.setForecastCache(new Hashtable());
            }
        };

        thread.start();
        // Shown without waiting for the clearing thread; with no locations left, screen 6 goes on
        // to search screen 8.
        showScreen(6);
    }
}
