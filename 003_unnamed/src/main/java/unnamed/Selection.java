package unnamed;

/**
 * A single selected item; find and matches look an item up by folder and source name.
 */
public interface Selection {
  public Item getSelected();
  
  public void setSelected(Item item);
  
  public void clear();
  
  public boolean isEmpty();
  
  public boolean contains(Item item);
  
  public Item find(Item item, String folderName, String sourceName);
  
  boolean matches(Item item, String folderName, String sourceName);
  
  public boolean isSame(Item item, Item other);
  
  public boolean isDirty();
}
