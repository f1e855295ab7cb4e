package unnamed;

/**
 * The feed store: the feed tree, kept on the phone. refresh writes the tree to the store, and
 * hasParent closes the store (ServiceLocator.shutdown).
 */
public interface Navigator {
  
  public Item current();
  
  public boolean isChild(Item parent, Item current);

  public void refresh();

  public boolean hasParent();
  
  /** The top folder of the tree. */
  public RootNode getRoot();
  
}
