package app.splash;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the forecast screens of the current location (1 today or, after +12h, twelve hours later;
 * 2 details of a day; 3 three days; 4 trend; 14 the climate of month climateMonth; 15 marine) from
 * DataService's data, in the units and wind unit of Preferences, and the message of screens 12,
 * 13, 17 and 19. Text is laid out in lines; UP and DOWN scroll them by WeatherScreens.pageOffset.
 */
public class ForecastCanvas extends Canvas {
    private WeatherScreens screens;
    private Strings strings;
    private int screen;
    private int index;
    private Date date;
    private String statusText;
    private String message;
    private boolean plus12h;
    private int borderColor;
    private int textColor;
    private int backgroundColor;
    private int errorTextColor;

    private Vector lines;
    private Vector headings;
    private Hashtable forecast;

    public void setScreens(WeatherScreens screens) {
        this.screens = screens;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setErrorTextColor(int errorTextColor) {
        this.errorTextColor = errorTextColor;
    }

    /**
     * Screen 1 takes WeatherScreens.plus12hRequested (set by +12h) and clears it, so the next
     * Today shows today again.
     */
    public void setScreen(int screen) {
        this.screen = screen;

        if (screen == 1) {
            plus12h = screens.plus12hRequested;
            screens.plus12hRequested = false;
        }
    }

    public void setStrings(Strings strings) {
        this.strings = strings;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Fetching and picking a saved location clear the date of WeatherScreens; then the date of
     * the current location's forecast is given back to it, so the details title has a day.
     */
    public void setDate(Date date) {
        if (date == null) {
            date = DataService.getCurrentDate();
            screens.setDate(date);
        }

        this.date = date;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);

        if (action == DOWN && screens.pageOffset < lines.size() - 1) {
            screens.pageOffset++;
        } else if (action == UP && screens.pageOffset > 0) {
            screens.pageOffset--;
        }

        repaint();
    }

    /**
     * The display's foreground (borderColor) draws the text on the background, headings are
     * drawn in the highlighted foreground (textColor) on a bar of the foreground, and the error
     * message in errorTextColor, so text stays readable where textColor equals the background.
     */
    protected void paint(Graphics g) {
        Font font = Font.getDefaultFont();
        int width = getWidth();
        int height = getHeight();
        int lineHeight = font.getHeight() + 2;

        lines = new Vector();
        headings = new Vector();
        layOut();

        g.setFont(font);
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        g.setColor(borderColor);
        g.drawRect(0, 0, width - 1, height - 1);

        for (int i = screens.pageOffset; i < lines.size(); i++) {
            int y = 2 + (i - screens.pageOffset) * lineHeight;

            if (headings.elementAt(i) == Boolean.TRUE) {
                g.setColor(borderColor);
                g.fillRect(1, y, width - 2, lineHeight);
                g.setColor(textColor);
            } else if (screen == 19) {
                g.setColor(errorTextColor);
            } else {
                g.setColor(borderColor);
            }

            g.drawString((String) lines.elementAt(i), 4, y + 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void layOut() {
        if (statusText != null) {
            add(statusText, false);
        }

        if (message != null) {
            add(message, false);
            return;
        }

        Location location = Preferences.getCurrentLocation();
        forecast = location == null ? null : DataService.getForecast(location.getCode());

        if (forecast == null) {
            add(strings.get("no_forecast"), false);
            return;
        }

        String[] fields;

        switch (screen) {
            case 1:
                fields = record("warning", 0);

                if (fields != null && fields[0].length() > 0) {
                    add(strings.get("warning"), true);
                    add(fields[0], false);
                }

                fields = record(plus12h ? "plus12h" : "now", 0);
                add(strings.get(plus12h ? "plus12h" : "today"), true);
                add(fields[0], false);
                add(strings.get("temperature") + ": " + temperature(fields[1]), false);
                add(strings.get("wind") + ": " + wind(fields[2]) + " " + fields[3], false);
                break;

            case 2:
                fields = record("day", index);
                add(dayName(index), true);
                add(fields[0], false);
                add(strings.get("low") + ": " + temperature(fields[1]), false);
                add(strings.get("high") + ": " + temperature(fields[2]), false);
                add(strings.get("wind") + ": " + wind(fields[3]) + " " + fields[4], false);
                add(strings.get("humidity") + ": " + fields[5] + " %", false);
                add(strings.get("rain") + ": " + fields[6] + " mm", false);
                break;

            case 3:
                for (int i = 0; i < 3; i++) {
                    fields = record("day", i);
                    add(dayName(i), true);
                    add(fields[0] + ", " + temperature(fields[1]) + " .. " + temperature(fields[2]), false);
                    add(strings.get("wind") + ": " + wind(fields[3]) + " " + fields[4], false);
                }
                break;

            case 4:
                add(strings.get("trend"), true);

                for (int i = 0; (fields = record("trend", i)) != null; i++) {
                    add(dayName(3 + i) + ": " + fields[0] + ", " + temperature(fields[1]) + " .. " + temperature(fields[2]), false);
                }
                break;

            case 14:
                fields = record("climate", WeatherScreens.climateMonth - 1);
                add(strings.get("climate") + ": " + strings.get("month_" + WeatherScreens.climateMonth), true);
                add(strings.get("low") + ": " + temperature(fields[0]), false);
                add(strings.get("high") + ": " + temperature(fields[1]), false);
                add(strings.get("rain") + ": " + fields[2] + " mm", false);
                break;

            case 15:
                fields = record("marine", 0);
                add(strings.get("marine"), true);
                add(strings.get("waves") + ": " + fields[0] + " m", false);
                add(strings.get("wind") + ": " + wind(fields[1]) + " " + fields[2], false);
                add(strings.get("sea_temperature") + ": " + temperature(fields[3]), false);
                add(fields[4], false);
                break;
        }
    }

    /**
     * The fields of the forecast's n-th line with this key, or null.
     */
    private String[] record(String key, int n) {
        Vector records = (Vector) forecast.get(key);
        return records == null || n >= records.size() ? null : (String[]) records.elementAt(n);
    }

    private String dayName(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(date.getTime() + days * 24L * 60 * 60 * 1000));
        return strings.get(strings.dayKey(calendar.get(Calendar.DAY_OF_WEEK)));
    }

    private String temperature(String celsius) {
        int c = Integer.parseInt(celsius);
        // Fifths of a degree Fahrenheit, rounded half away from zero.
        int f = c * 9 + 160;
        f = (f >= 0 ? f + 2 : f - 2) / 5;
        return Preferences.isMetric() ? c + " \u00b0C" : f + " \u00b0F";
    }

    /**
     * A speed given in km/h in the wind unit of the settings.
     */
    private String wind(String kmh) {
        int speed = Integer.parseInt(kmh);

        switch (Preferences.getWindUnit()) {
            case 1:
                int[] limits = {1, 6, 12, 20, 29, 39, 50, 62, 75, 89, 103, 118};
                int beaufort = 0;

                while (beaufort < limits.length && speed >= limits[beaufort]) {
                    beaufort++;
                }

                return beaufort + " Bft";

            case 2:
                return (speed * 10 + 18) / 36 + " m/s";

            case 3:
                // 1 mph is 1.609344 km/h, 25146/15625 exactly.
                return (speed * 15625 + 12573) / 25146 + " mph";

            default:
                return speed + " km/h";
        }
    }

    /**
     * Adds the text as lines that fit the width, breaking at spaces.
     */
    private void add(String text, boolean heading) {
        Font font = Font.getDefaultFont();
        int width = getWidth() - 8;
        String rest = text;

        while (rest.length() > 0) {
            int end = rest.length();

            while (font.stringWidth(rest.substring(0, end)) > width && rest.lastIndexOf(' ', end - 1) > 0) {
                end = rest.lastIndexOf(' ', end - 1);
            }

            lines.addElement(rest.substring(0, end));
            headings.addElement(heading ? Boolean.TRUE : Boolean.FALSE);
            rest = rest.substring(end).trim();
        }
    }
}
