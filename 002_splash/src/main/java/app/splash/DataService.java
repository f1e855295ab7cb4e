package app.splash;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Talks to the forecast server named by the "server" setting of the "client" configuration and
 * keeps the forecasts in the record store "WeatherData" (one record per location: its code, then
 * the forecast text as the server sent it).
 *
 * The server answers in UTF-8 text, one record a line, fields separated by '|':
 * GET /search?q=NAME gives one line per matching place, name|display name|code|satellite code
 * (no lines when nothing matches). GET /forecast?code=CODE gives the place's forecast: first
 * date|milliseconds since 1970 (when the forecast was made; day 1 of the forecast is that day),
 * then warning|text, now|sky|temperature C|wind km/h|wind direction, plus12h|the same twelve hours
 * later, three lines day|sky|low C|high C|wind km/h|direction|humidity %|rain mm, trend|sky|low
 * C|high C for the days after them, twelve lines climate|low C|high C|rain mm for January to
 * December, and marine|waves m|wind km/h|direction|sea temperature C|text.
 */
public class DataService {
    private static final String STORE = "WeatherData";

    /**
     * Searches on a thread of its own; ends on the result list 9 (which shows 19 itself when
     * nothing was found) or on the error screen 19.
     */
    public static void search(final String name, final WeatherScreens screens) {
        new Thread() {
            public void run() {
                try {
                    Vector lines = request("/search?q=" + encode(name));
                    Location[] locations = new Location[lines.size()];

                    for (int i = 0; i < locations.length; i++) {
                        String[] fields = split((String) lines.elementAt(i));
                        locations[i] = new Location(fields[0], fields[1], fields[2], fields[3]);
                    }

                    screens.locations = locations;
                    screens.showScreen(9);
                } catch (Exception exception) {
                    failed(exception, screens);
                }
            }
        }.start();
    }

    /**
     * Downloads the forecast of the location WeatherScreens is fetching on a thread of its own,
     * stores it, adds the location to the saved list and shows the startup screen, or the error
     * screen 19 when the server fails.
     */
    public static void fetchForecast(final String code, final WeatherScreens screens) {
        new Thread() {
            public void run() {
                try {
                    Vector lines = request("/forecast?code=" + encode(code));
                    StringBuffer text = new StringBuffer();

                    for (int i = 0; i < lines.size(); i++) {
                        text.append(lines.elementAt(i)).append('\n');
                    }

                    deleteData(code);
                    store(code, text.toString());
                    Preferences.getForecastCache().put(code, parse(lines));
                    Preferences.addLocation(WeatherScreens.currentLocation);
                    screens.setDate(getCurrentDate());
                    screens.showScreen(Preferences.getStartupScreen());
                } catch (Exception exception) {
                    failed(exception, screens);
                }
            }
        }.start();
    }

    private static void failed(Exception exception, WeatherScreens screens) {
        exception.printStackTrace();
        screens.errorMessage = WeatherScreens.strings.get("no_forecast");
        screens.showScreen(19);
    }

    /**
     * The date of the forecast of WeatherScreens' current location, the one being shown (picked
     * before it is saved as the current one), or null without one.
     */
    public static Date getCurrentDate() {
        Location location = WeatherScreens.currentLocation;
        Hashtable forecast = location == null ? null : getForecast(location.getCode());

        if (forecast == null) {
            return null;
        }

        return new Date(forecastDate(forecast));
    }

    public static boolean hasData(Location location) {
        return getForecast(location.getCode()) != null;
    }

    /**
     * Asks the server whether its forecast for the code is newer than the stored one. Without an
     * answer there is nothing newer to offer.
     */
    public static boolean hasNewData(String code) {
        try {
            Hashtable forecast = parse(request("/forecast?code=" + encode(code)));
            return forecastDate(forecast) > forecastDate(getForecast(code));
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Removes the location's forecast from the store and the cache.
     */
    public static synchronized void deleteData(String code) {
        Preferences.getForecastCache().remove(code);

        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);

            try {
                RecordEnumeration records = store.enumerateRecords(null, null, false);

                while (records.hasNextElement()) {
                    int id = records.nextRecordId();

                    if (code.equals(readRecord(store, id).readUTF())) {
                        store.deleteRecord(id);
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The forecast of a code, parsed into a table from each line's first field to a Vector of
     * the lines' other fields (String[]), from the cache or else from the store; null when there
     * is none.
     */
    public static synchronized Hashtable getForecast(String code) {
        Hashtable forecast = (Hashtable) Preferences.getForecastCache().get(code);

        if (forecast != null) {
            return forecast;
        }

        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);

            try {
                RecordEnumeration records = store.enumerateRecords(null, null, false);

                while (records.hasNextElement()) {
                    DataInputStream in = readRecord(store, records.nextRecordId());

                    if (code.equals(in.readUTF())) {
                        forecast = parse(ConfigReader.lines(new ByteArrayInputStream(in.readUTF().getBytes("UTF-8"))));
                        Preferences.getForecastCache().put(code, forecast);
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return forecast;
    }

    private static DataInputStream readRecord(RecordStore store, int id) throws Exception {
        return new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
    }

    private static synchronized void store(String code, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(code);
        out.writeUTF(text);
        byte[] data = bytes.toByteArray();
        RecordStore store = RecordStore.openRecordStore(STORE, true);

        try {
            store.addRecord(data, 0, data.length);
        } finally {
            store.closeRecordStore();
        }
    }

    private static long forecastDate(Hashtable forecast) {
        String[] date = (String[]) ((Vector) forecast.get("date")).elementAt(0);
        return Long.parseLong(date[0]);
    }

    private static Hashtable parse(Vector lines) {
        Hashtable forecast = new Hashtable();

        for (int i = 0; i < lines.size(); i++) {
            String[] fields = split((String) lines.elementAt(i));
            String[] values = new String[fields.length - 1];
            System.arraycopy(fields, 1, values, 0, values.length);

            Vector records = (Vector) forecast.get(fields[0]);

            if (records == null) {
                records = new Vector();
                forecast.put(fields[0], records);
            }

            records.addElement(values);
        }

        return forecast;
    }

    private static Vector request(String path) throws Exception {
        return ConfigReader.lines(HttpUtil.openStream("http://" + new ConfigReader("client").get("server") + path));
    }

    private static String[] split(String line) {
        Vector fields = new Vector();
        int start = 0;
        int bar;

        while ((bar = line.indexOf('|', start)) != -1) {
            fields.addElement(line.substring(start, bar));
            start = bar + 1;
        }

        fields.addElement(line.substring(start));
        String[] array = new String[fields.size()];
        fields.copyInto(array);
        return array;
    }

    /**
     * Percent-encodes a query value as UTF-8.
     */
    private static String encode(String value) throws Exception {
        byte[] bytes = value.getBytes("UTF-8");
        StringBuffer encoded = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            char c = (char) (bytes[i] & 0xff);

            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                encoded.append(c);
            } else {
                encoded.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }

        return encoded.toString();
    }
}
