package unnamed;

/**
 * Navigation over the item tree: current item, parent checks and refresh.
 */
public interface Navigator {
  
  public Item current();
  
  public boolean isChild(Item parent, Item current);

  public void refresh();

  public boolean hasParent();
  
}
