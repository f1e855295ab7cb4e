package unnamed;

/**
 * A file attached to a feed entry (RSS enclosure, Atom link rel="enclosure"): the media the entry
 * lists, plays and downloads.
 */
public class Enclosure extends Link {
  
  public Enclosure(String url, String mimeType, long length) {
    super("enclosure", url, mimeType, length);
  }
}
