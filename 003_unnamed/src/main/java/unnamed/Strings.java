package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The program's texts, read once from the UTF-8 resource /resources/strings.txt (lines
 * "key=value"; "#" starts a comment line), and its images. Texts are used from static
 * initialisers, so this class needs nothing but the class path. A missing key gives the key
 * itself, a missing image null.
 */
public class Strings {

    private static Hashtable texts = load("/resources/strings.txt");

    public static String get(String key) {
        String s = (String) texts.get(key);
        return s != null ? s : key;
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    private static Hashtable load(String path) {
        Hashtable table = new Hashtable();
        InputStream in = Strings.class.getResourceAsStream(path);
        if (in == null) {
            return table;
        }
        try {
            byte[] buf = new byte[1024];
            byte[] all = new byte[0];
            int n;
            while ((n = in.read(buf)) != -1) {
                byte[] grown = new byte[all.length + n];
                System.arraycopy(all, 0, grown, 0, all.length);
                System.arraycopy(buf, 0, grown, all.length, n);
                all = grown;
            }
            in.close();
            String text = new String(all, "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end == -1) {
                    end = text.length();
                }
                String line = text.substring(start, end).trim();
                int eq = line.indexOf('=');
                if (!line.startsWith("#") && eq > 0) {
                    table.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
                start = end + 1;
            }
        } catch (IOException e) {
        }
        return table;
    }
}
