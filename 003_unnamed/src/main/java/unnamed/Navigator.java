package unnamed;

/**
 * The feed store: the feed tree, kept on the phone. save writes the tree to the store, and
 * close closes the store (ServiceLocator.shutdown).
 */
public interface Navigator {
  
  public Item current();
  
  public boolean isChild(Item parent, Item current);

  public void save();

  public boolean close();
  
  /** The top folder of the tree. */
  public RootNode getRoot();
  
}
