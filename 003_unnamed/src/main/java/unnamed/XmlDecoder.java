package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes an XML-RPC response into the first value of its params, or of its fault: an array
 * becomes a Vector, a struct a Hashtable of member names to values, an int or i4 an Integer, and
 * a string, an untyped value or any other scalar a String. A fault thus decodes to its struct,
 * never to a Vector; unreadable input decodes to null. The decoder shares its caller's listeners
 * (setListeners) but fires no events of its own.
 */
public class XmlDecoder extends EventSource {
  
  private InputStream in;
  private XmlReader reader;
  /** The text read before the last tag. */
  private StringBuffer text = new StringBuffer();
  
  public XmlDecoder(InputStream in) {
    this.in = in;
  }
  
  public void setListeners(Vector listeners) {
    this.listeners = listeners;
  }
  
  public Object parse() {
    try {
      reader = new XmlReader(new InputStreamReader(in, "UTF-8"));
      for (int type = nextTag(); type != XmlReader.END_DOCUMENT; type = nextTag()) {
        if (type == XmlReader.START_TAG && "value".equals(reader.getName())) {
          return readValue();
        }
      }
    } catch (IOException e) {
    }
    return null;
  }
  
  /** Reads the next tag (or the end), keeping the text before it. */
  private int nextTag() throws IOException {
    text.setLength(0);
    int type;
    while ((type = reader.next()) == XmlReader.TEXT) {
      text.append(reader.getText());
    }
    return type;
  }
  
  /**
   * Reads the rest of a value whose start tag was just read, up to and including its end tag.
   */
  private Object readValue() throws IOException {
    if (nextTag() != XmlReader.START_TAG) {
      return text.toString();
    }
    String type = reader.getName();
    Object value;
    if ("array".equals(type)) {
      Vector array = new Vector();
      nextTag(); // <data>
      while (nextTag() == XmlReader.START_TAG) {
        array.addElement(readValue());
      }
      nextTag(); // </array>
      value = array;
    } else if ("struct".equals(type)) {
      Hashtable struct = new Hashtable();
      while (nextTag() == XmlReader.START_TAG) {
        nextTag(); // <name>
        nextTag(); // </name>
        String name = text.toString().trim();
        nextTag(); // <value>
        struct.put(name, readValue());
        nextTag(); // </member>
      }
      value = struct;
    } else {
      nextTag(); // the scalar's end tag
      value = "int".equals(type) || "i4".equals(type) ? (Object) new Integer(Integer.parseInt(text.toString().trim()))
          : text.toString();
    }
    nextTag(); // </value>
    return value;
  }
}
