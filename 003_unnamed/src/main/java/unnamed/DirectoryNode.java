package unnamed;

/**
 * A file browser node that is a folder (a root or a folder in it): selecting it lists its entries.
 */
public interface DirectoryNode extends Item {
  
  public String getUrl();
}
