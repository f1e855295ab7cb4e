package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The named settings Preferences keeps, as text. They are the third record of the settings file
 * that ParameterStore loads and saves: a count, then each name and value.
 */
public final class Parameters {
    private final Hashtable values = new Hashtable();

    /**
     * Reads the settings file (all of its records) from the archive; a missing file leaves the
     * defaults.
     */
    public final void load(Archive archive, String file) {
        ParameterStore.getInstance().load(archive, file, this);
    }

    /**
     * Writes the settings file back.
     */
    public static void flush() throws IOException {
        ParameterStore.getInstance().save();
    }

    public final String get(String key, String defaultValue) {
        String value = (String) values.get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * A null value removes the setting (Preferences stores a last book of null once the reader
     * closes without a book).
     */
    public final void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public final void read(DataInputStream in) throws IOException {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            values.put(key, in.readUTF());
        }
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(values.size());
        for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            out.writeUTF(key);
            out.writeUTF((String) values.get(key));
        }
    }
}
