package unnamed;

import java.io.UnsupportedEncodingException;

public final class StringUtil {

    /**
     * The text as a URL query value: letters, digits and "-_.*" stay, every other UTF-8 byte
     * becomes %XX; "a b&c" gives "a%20b%26c".
     */
    public static String urlEncode(String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            char c = (char) (bytes[i] & 0xff);
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.*".indexOf(c) >= 0) {
                result.append(c);
            } else {
                result.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 0xf));
            }
        }
        return result.toString();
    }

    /**
     * Replaces every occurrence of from, left to right; replaced text is not searched again.
     */
    public static String replace(String s, String from, String to) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int found;
        while ((found = s.indexOf(from, start)) != -1) {
            result.append(s.substring(start, found)).append(to);
            start = found + from.length();
        }
        result.append(s.substring(start));
        return result.toString();
    }
}
