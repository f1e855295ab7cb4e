/*
 * Keeps the settings and saved locations as static state: load() reads them once, and save()
 * rewrites the whole record after every setter or list change. The record is a fixed sequence
 * written with DataOutputStream and read back in the same order by load(), so the two methods must
 * change together. The forecast cache lives beside them only in memory and is never written to the
 * store here.
 */
package app.splash;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The user's settings, the saved locations and the current location, kept in one record of the
 * record store "Preferences" and written again on every change. Also holds the in-memory forecast
 * cache (location code to parsed forecast) that DataService fills from the "WeatherData" store.
 */
public class Preferences {
    private static final String STORE = "Preferences";

    private static int startupScreen;
    private static boolean metric;
    private static int windUnit;
    private static boolean askBeforeUpdate;
    private static Location currentLocation;
    /**
     * Saved locations in the order they were added; getLocations and findLocation follow this
     * order.
     */
    private static Vector locations = new Vector();
    /**
     * load() replaces this with an empty table, so anything put in it before load() is lost.
     */
    private static Hashtable forecastCache = new Hashtable();

    /**
     * Reads the settings from the store; the defaults (today view, metric, km/h, always ask, no
     * locations) stand when nothing was saved yet.
     */
    static synchronized void load() {
        // Defaults are set before the store is read, so an empty store, or a read that throws part
        // way, keeps them for every field not yet read.
        startupScreen = 1;
        metric = true;
        windUnit = 0;
        askBeforeUpdate = true;
        currentLocation = null;
        locations = new Vector();
        forecastCache = new Hashtable();

        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);

            try {
                if (store.getNumRecords() > 0) {
                    // Record 1 is the one save() creates with addRecord in a new store, since RMS
                    // numbers records from 1.
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                    startupScreen = in.readInt();
                    metric = in.readBoolean();
                    windUnit = in.readInt();
                    askBeforeUpdate = in.readBoolean();

                    // A flag tells whether a current location follows, matching save();
                    // Location.read then takes its four UTF strings.
                    if (in.readBoolean()) {
                        currentLocation = Location.read(in);
                    }

                    // The count comes before the locations; zero or a negative count reads none.
                    for (int count = in.readInt(); count > 0; count--) {
                        locations.addElement(Location.read(in));
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception exception) {
            // Any failure, including a short or corrupt record, is only printed; load() never
            // throws.
            exception.printStackTrace();
        }
    }

    /**
     * Writes the fields in the order load() reads them: startup screen, metric, wind unit, ask
     * flag, current-location flag and location, count, then each location.
     */
    private static synchronized void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(startupScreen);
            out.writeBoolean(metric);
            out.writeInt(windUnit);
            out.writeBoolean(askBeforeUpdate);
            out.writeBoolean(currentLocation != null);

            if (currentLocation != null) {
                currentLocation.write(out);
            }

            out.writeInt(locations.size());

            for (int i = 0; i < locations.size(); i++) {
                ((Location) locations.elementAt(i)).write(out);
            }

            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);

            try {
                // A new store gets the record through addRecord; after that, record 1 is
                // overwritten in place, so the store holds one record.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception exception) {
            // A failing write is only printed; the fields in memory keep the new value while the
            // store keeps the old one.
            exception.printStackTrace();
        }
    }

    public static int getStartupScreen() {
        return startupScreen;
    }

    public static void setStartupScreen(int screen) {
        startupScreen = screen;
        save();
    }

    public static boolean isMetric() {
        return metric;
    }

    public static void setMetric(boolean value) {
        metric = value;
        save();
    }

    /**
     * 0 km/h, 1 Beaufort, 2 m/s, 3 mph.
     */
    public static int getWindUnit() {
        return windUnit;
    }

    public static void setWindUnit(int unit) {
        windUnit = unit;
        save();
    }

    public static boolean isAskBeforeUpdate() {
        return askBeforeUpdate;
    }

    public static void setAskBeforeUpdate(boolean value) {
        askBeforeUpdate = value;
        save();
    }

    public static Location getCurrentLocation() {
        return currentLocation;
    }

    public static void setCurrentLocation(Location location) {
        currentLocation = location;
        save();
    }

    public static synchronized Location[] getLocations() {
        // Returns a fresh array, so callers can loop over it while the list changes.
        Location[] array = new Location[locations.size()];
        locations.copyInto(array);
        return array;
    }

    /**
     * Adds a location whose forecast was downloaded to the saved list, unless its code is there.
     */
    public static synchronized void addLocation(Location location) {
        // Duplicates are judged by code only; a second location with the same code but other names
        // is ignored, and nothing is saved.
        for (int i = 0; i < locations.size(); i++) {
            if (((Location) locations.elementAt(i)).getCode().equals(location.getCode())) {
                return;
            }
        }

        locations.addElement(location);
        save();
    }

    /**
     * The saved location with this display name, or null.
     */
    public static synchronized Location findLocation(String displayName) {
        for (int i = 0; i < locations.size(); i++) {
            Location location = (Location) locations.elementAt(i);

            if (location.getDisplayName().equals(displayName)) {
                return location;
            }
        }

        return null;
    }

    /**
     * Vector.removeElement uses equals, which Location does not override, so only the same object
     * taken from this list is removed; any other object is silently skipped, though save() still
     * runs.
     */
    public static synchronized void removeLocation(Location location) {
        locations.removeElement(location);
        save();
    }

    public static Hashtable getForecastCache() {
        return forecastCache;
    }

    public static void setForecastCache(Hashtable cache) {
        forecastCache = cache;
    }

    /**
     * Deletes a record store; a store that does not exist is no error.
     */
    public static void deleteStore(String storeName) {
        // Any exception, such as RecordStoreNotFoundException for a missing store, is swallowed.
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception exception) {
        }
    }
}
