package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The texts of the program by number, and its icons by name, both resources of the jar. The text
 * table "/messages.txt" holds one "number=text" line per text, in UTF-8; "\n" in a text is a line
 * break, and "{0}", "{1}", ... mark where getFormatted puts its arguments.
 */
public final class Messages {
    private static final Hashtable texts = new Hashtable();

    public static void load() throws IOException {
        InputStream in = Messages.class.getResourceAsStream("/messages.txt");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        String table = new String(bytes.toByteArray(), "UTF-8");

        int start = 0;
        while (start < table.length()) {
            int end = table.indexOf('\n', start);
            if (end < 0) {
                end = table.length();
            }
            String line = table.substring(start, end);
            int equals = line.indexOf('=');
            if (equals > 0) {
                texts.put(Integer.valueOf(line.substring(0, equals)), replace(line.substring(equals + 1), "\\n", "\n"));
            }
            start = end + 1;
        }
    }

    /**
     * The text numbered id, or "" when the table has none.
     */
    public static String get(int id) {
        String text = (String) texts.get(new Integer(id));
        return text != null ? text : "";
    }

    /**
     * The text numbered id with args[n] in place of each "{n}".
     */
    public static String getFormatted(int id, String[] args) {
        String text = get(id);
        for (int i = 0; i < args.length; i++) {
            text = replace(text, "{" + i + "}", args[i]);
        }
        return text;
    }

    /**
     * The icon of this name, or null when the jar has none.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (IOException e) {
            return null;
        }
    }

    private static String replace(String text, String what, String by) {
        StringBuffer result = new StringBuffer();
        int from = 0;
        for (int at = text.indexOf(what); at >= 0; at = text.indexOf(what, from)) {
            result.append(text.substring(from, at)).append(by);
            from = at + what.length();
        }
        return result.append(text.substring(from)).toString();
    }
}
