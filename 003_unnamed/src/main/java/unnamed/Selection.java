package unnamed;

/**
 * The feed service: changes to the feed tree, which it has the store save, and the selected
 * folder (the one on display, where imports go). find adds a feed, matches updates a feed's or a
 * folder's title and URL, and isDirty closes the service (ServiceLocator.shutdown).
 */
public interface Selection {
  public Item getSelected();
  
  public void setSelected(Item item);
  
  public void clear();
  
  public boolean isEmpty();
  
  public boolean contains(Item item);
  
  /** Adds a feed titled folderName with URL sourceName under item; null if it could not. */
  public Item find(Item item, String folderName, String sourceName);
  
  /** Gives item the title folderName and, for a feed, the URL sourceName; true when done. */
  boolean matches(Item item, String folderName, String sourceName);
  
  public boolean isSame(Item item, Item other);
  
  /** Closes the service; always false. */
  public boolean isDirty();
  
  /** Moves item into the folder destination. */
  public void move(Item destination, Item item);
  
  /** Adds a folder titled title under parent. */
  public FolderNode addFolder(Item parent, String title);
}
