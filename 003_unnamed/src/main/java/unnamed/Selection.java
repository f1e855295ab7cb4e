package unnamed;

/**
 * The feed service: changes to the feed tree, which it has the store save, and the selected
 * folder (the one on display, where imports go). addFeed adds a feed, update changes a feed's or a
 * folder's title and URL, and close closes the service (ServiceLocator.shutdown).
 */
public interface Selection {
  public Item getSelected();
  
  public void setSelected(Item item);
  
  public void clear();
  
  public boolean isEmpty();
  
  public boolean contains(Item item);
  
  /** Adds a feed titled title with URL url under parent; null if it could not. */
  public Item addFeed(Item parent, String title, String url);
  
  /** Gives item the title title and, for a feed, the URL url; true when done. */
  boolean update(Item item, String title, String url);
  
  public boolean isSame(Item item, Item other);
  
  /** Closes the service; always false. */
  public boolean close();
  
  /** Moves item into the folder destination. */
  public void move(Item destination, Item item);
  
  /** Adds a folder titled title under parent. */
  public FolderNode addFolder(Item parent, String title);
}
