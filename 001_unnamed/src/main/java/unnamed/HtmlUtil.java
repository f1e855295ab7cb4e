package unnamed;

public final class HtmlUtil {

    /**
     * Drops every tag, from '<' to the next '>', and keeps the text between them. An unclosed
     * '<' drops the rest of the text.
     */
    public static String stripTags(String html) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int open;
        while ((open = html.indexOf('<', start)) != -1) {
            result.append(html.substring(start, open));
            int close = html.indexOf('>', open);
            if (close == -1) {
                return result.toString();
            }
            start = close + 1;
        }
        result.append(html.substring(start));
        return result.toString();
    }
}
