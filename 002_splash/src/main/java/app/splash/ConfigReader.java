package app.splash;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a configuration resource shipped with the program, /<name>.txt, made of key=value lines
 * in UTF-8 (lines starting with # are comments). A JVM system property <name>.<key> overrides the
 * value of the resource, so the "client" setting "server" can be pointed at another server.
 */
public class ConfigReader {
    private final String name;
    private final Hashtable values;

    public ConfigReader(String name) {
        this.name = name;
        values = read("/" + name + ".txt");
    }

    public String get(String key) {
        String value = System.getProperty(name + "." + key);

        if (value == null) {
            value = (String) values.get(key);
        }

        return value;
    }

    /**
     * The key=value lines of a resource; a missing resource gives an empty table.
     */
    static Hashtable read(String resource) {
        Hashtable table = new Hashtable();

        try {
            Vector lines = lines(ConfigReader.class.getResourceAsStream(resource));

            for (int i = 0; i < lines.size(); i++) {
                String line = (String) lines.elementAt(i);
                int equals = line.indexOf('=');

                if (!line.startsWith("#") && equals > 0) {
                    table.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return table;
    }

    /**
     * The non-empty lines of a UTF-8 stream, without their line ends; closes the stream.
     */
    static Vector lines(InputStream stream) throws IOException {
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int c;

        do {
            c = reader.read();

            if (c != -1 && c != '\n') {
                if (c != '\r') {
                    line.append((char) c);
                }
            } else if (line.length() > 0) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
        } while (c != -1);

        reader.close();
        return lines;
    }
}
