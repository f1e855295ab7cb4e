/*
 * Base for leaf entries in the item tree. It keeps a parent link and a listener list, reports
 * itself as unlocked and childless, and leaves the title and icon to subclasses. Child queries
 * return null or -1, while adding or removing a child throws IllegalStateException.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * An abstract entry item.
 */
public abstract class AbstractItem implements Item {
  public Item parent;
  /**
   * Listeners are kept in the order they were added. A listener added twice is held twice, and
   * removeListener drops one copy.
   */
  public Vector listeners = new Vector();
  
  public AbstractItem(Item parent) {
    this.parent = parent;
  }
  
  public Item getParent() {
    return parent;
  }
  
  public void setParent(Item parent) {
    this.parent = parent;
  }
  
  public boolean isLocked() {
    return false;
  }
  
  public void addChild(Item item) {
    throw new IllegalStateException("Items are leafs, you can't add child.");
  }
  
  public void removeChild(Item item) {
    throw new IllegalStateException("Items are leafs, you remove child.");
  }
  
  public Item getChild(int index) {
    return null;
  }
  
  public boolean isLeaf() {
    return true;
  }
  
  public int indexOf(Item item) {
    return -1;
  }
  
  public Enumeration getChildren() {
    return null;
  }
  
  public void addListener(Listener listener) {
    listeners.addElement(listener);
  }
  
  public void removeListener(Listener listener) {
    listeners.removeElement(listener);
  }
  
  public abstract String getTitle();
  
  public abstract Image getIcon();
}
