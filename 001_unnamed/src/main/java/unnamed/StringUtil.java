package unnamed;

public final class StringUtil {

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
