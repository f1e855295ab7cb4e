package unnamed;

import java.util.Vector;

/**
 * Encodes the two XML-RPC calls of the feed directory: FindFeeds with the search pattern, then
 * GetFeedInfo with the ids it found. An Integer is sent as an int and anything else as a string;
 * text is escaped for XML (escape also serves the OPML export).
 */
public class XmlRpcEncoder {
  
  public static String encodeSearch(String query) {
    return encodeCall("syndic8.FindFeeds", encodeValue(query));
  }
  
  /**
   * Asks for the details of the first limit ids, which go as one array parameter.
   */
  public static String encodeInfoRequest(int limit, Vector ids) {
    StringBuffer array = new StringBuffer("<array><data>");
    for (int i = 0; i < limit; i++) {
      array.append(encodeValue(ids.elementAt(i)));
    }
    array.append("</data></array>");
    return encodeCall("syndic8.GetFeedInfo", "<value>" + array + "</value>");
  }
  
  private static String encodeCall(String method, String param) {
    return "<?xml version=\"1.0\"?><methodCall><methodName>" + method
        + "</methodName><params><param>" + param + "</param></params></methodCall>";
  }
  
  private static String encodeValue(Object value) {
    if (value instanceof Integer) {
      return "<value><int>" + value + "</int></value>";
    }
    return "<value><string>" + escape(value.toString()) + "</string></value>";
  }
  
  /** Replaces the characters XML text and attribute values may not hold with entities. */
  public static String escape(String text) {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      int special = "&<>\"".indexOf(c);
      b.append(special == -1 ? String.valueOf(c) : new String[] {"&amp;", "&lt;", "&gt;", "&quot;"}[special]);
    }
    return b.toString();
  }
}
