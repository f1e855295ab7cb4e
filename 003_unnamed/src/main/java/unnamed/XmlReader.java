/*
 * Tokenises XML text read one character at a time from a Reader, with one character of lookahead
 * held in peeked. next returns TEXT, START_TAG, END_TAG or END_DOCUMENT. getName, getAttribute and
 * getText then describe the token just returned, so callers read them before calling next again.
 * Text gathers plain characters, entities and CDATA until the next tag and carries on across
 * skipped comments.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * A small pull reader over XML text: start tags with their attributes, end tags and text. An
 * empty tag gives a start and an end; comments, processing instructions and doctypes are skipped;
 * CDATA sections and entities become text. Text may arrive in several pieces.
 */
public class XmlReader {
  
  public static final int END_DOCUMENT = 0;
  public static final int START_TAG = 1;
  public static final int END_TAG = 2;
  public static final int TEXT = 3;
  
  private Reader in;
  /**
   * -2 means nothing is looked ahead; -1 cannot serve for that because it is the Reader's end of
   * input.
   */
  private int peeked = -2;
  /**
   * Set by a start tag ending in "/>", so the next call returns its END_TAG while name still holds
   * the start tag's name.
   */
  private boolean emptyTag = false;
  private String name;
  private Hashtable attributes = new Hashtable();
  private StringBuffer text = new StringBuffer();
  
  public XmlReader(Reader in) {
    this.in = in;
  }
  
  /** The name of the tag just read, prefix included (e.g. "itunes:author"). */
  public String getName() {
    return name;
  }
  
  /** An attribute of the start tag just read, or null. */
  public String getAttribute(String attribute) {
    return (String) attributes.get(attribute);
  }
  
  public String getText() {
    return text.toString();
  }
  
  public int next() throws IOException {
    if (emptyTag) {
      emptyTag = false;
      return END_TAG;
    }
    text.setLength(0);
    while (true) {
      int c = peek();
      // A '<' ends the loop only once some text has gathered, and it stays peeked so the next call
      // reads the tag; at end of input with no text, the document ends.
      if (c == -1 || (c == '<' && text.length() > 0)) {
        return text.length() > 0 ? TEXT : END_DOCUMENT;
      }
      read();
      if (c == '&') {
        readEntity(text);
      } else if (c != '<') {
        text.append((char) c);
      } else if (peek() == '!') {
        read();
        if (peek() == '[') {
          skipPast("[CDATA[");
          readPast("]]>", text);
          // readPast appended the closing "]]>", which is cut off here; for example,
          // "<![CDATA[a<b]]>" leaves "a<b" in text.
          text.setLength(text.length() - 3);
        } else {
          // A comment ends at "-->"; anything else starting with "<!", such as a doctype, ends at
          // the first '>'.
          skipPast(peek() == '-' ? "-->" : ">");
        }
      } else if (peek() == '?') {
        skipPast("?>");
      } else if (peek() == '/') {
        read();
        name = readName();
        skipPast(">");
        return END_TAG;
      } else {
        readStartTag();
        return START_TAG;
      }
    }
  }
  
  private void readStartTag() throws IOException {
    name = readName();
    attributes.clear();
    while (true) {
      skipSpace();
      int c = read();
      // In "<br/>" the slash is read here, and the following read takes the '>'.
      if (c == '/') {
        read();
        emptyTag = true;
        return;
      } else if (c == '>' || c == -1) {
        return;
      }
      String attribute = (char) c + readName();
      skipSpace();
      read(); // '='
      skipSpace();
      int quote = read();
      StringBuffer value = new StringBuffer();
      for (c = read(); c != quote && c != -1; c = read()) {
        if (c == '&') {
          readEntity(value);
        } else {
          value.append((char) c);
        }
      }
      attributes.put(attribute, value.toString());
    }
  }
  
  private String readName() throws IOException {
    StringBuffer b = new StringBuffer();
    for (int c = peek(); c > ' ' && c != '=' && c != '/' && c != '>'; c = peek()) {
      b.append((char) read());
    }
    return b.toString();
  }
  
  /** Reads "name;" after an '&' and appends the character it stands for. */
  private void readEntity(StringBuffer into) throws IOException {
    StringBuffer b = new StringBuffer();
    // Stops at ';', at end of input or after 10 characters, so a stray '&' consumes at most ten
    // characters.
    for (int c = read(); c != ';' && c != -1 && b.length() < 10; c = read()) {
      b.append((char) c);
    }
    String entity = b.toString();
    if (entity.startsWith("#x")) {
      into.append((char) Integer.parseInt(entity.substring(2), 16));
    } else if (entity.startsWith("#")) {
      into.append((char) Integer.parseInt(entity.substring(1)));
    } else {
      // Each known name starts at a multiple of 4 in the padded string, and i/4 picks its
      // character: "gt" is found at 8, giving index 2, which is '>'. Unknown names are put back as
      // "&name;".
      int i = "amp lt  gt  quotapos".indexOf(entity);
      into.append(i == -1 || i % 4 != 0 ? "&" + entity + ";" : "&<>\"'".substring(i / 4, i / 4 + 1));
    }
  }
  
  private void skipSpace() throws IOException {
    while (peek() != -1 && peek() <= ' ') {
      read();
    }
  }
  
  private void skipPast(String end) throws IOException {
    readPast(end, new StringBuffer());
  }
  
  /** Appends everything up to and including the end marker. */
  private void readPast(String end, StringBuffer into) throws IOException {
    int start = into.length();
    for (int c = read(); c != -1; c = read()) {
      into.append((char) c);
      // Compares only once as many characters as the marker holds have been appended since start,
      // so endsWith never looks before them.
      if (into.length() - start >= end.length() && endsWith(into, end)) {
        return;
      }
    }
  }
  
  private static boolean endsWith(StringBuffer b, String end) {
    int offset = b.length() - end.length();
    for (int i = 0; i < end.length(); i++) {
      if (b.charAt(offset + i) != end.charAt(i)) {
        return false;
      }
    }
    return true;
  }
  
  private int peek() throws IOException {
    if (peeked == -2) {
      peeked = in.read();
    }
    return peeked;
  }
  
  private int read() throws IOException {
    int c = peek();
    peeked = -2;
    return c;
  }
}
