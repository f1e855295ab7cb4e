package unnamed;

/**
 * A file browser node whose feeds can be imported: getContent is the URL to read them from.
 */
public interface ImportableNode extends Item {
  
  public String getContent();
}
