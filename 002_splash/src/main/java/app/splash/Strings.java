package app.splash;

import java.util.Hashtable;

/**
 * The texts of the program, read from the resource /strings.txt (key=value lines, UTF-8).
 */
public class Strings {
    private final Hashtable texts;

    public Strings(String resource) {
        texts = ConfigReader.read(resource);
    }

    /**
     * The text for the key, or the key itself when the resource lacks it.
     */
    public String get(String key) {
        String text = (String) texts.get(key);
        return text != null ? text : key;
    }

    /**
     * The key of a day's name, for Calendar.DAY_OF_WEEK (1 Sunday to 7 Saturday).
     */
    public String dayKey(int dayOfWeek) {
        return "day_" + dayOfWeek;
    }
}
