package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Image;

/**
 * A node of one of the program's trees: the feed tree (RootNode, FolderNode, Feed), entries
 * (AbstractItem), search results and the file browser. getTitle is the row text and getIcon the
 * row image wherever a node is listed. addChild and removeChild change only the children (and tell
 * the node's listeners); ItemHelper.attachTo and detachFromParent also set the parent link.
 * Note: inside package unnamed this name shadows javax.microedition.lcdui.Item, so write the lcdui
 * one in full.
 */
public interface Item {

    public Item getParent();

    public void setParent(Item parent);

    public void addChild(Item item);

    public void removeChild(Item item);

    /** The child at index, or null past the end. */
    public Item getChild(int index);

    public Enumeration getChildren();

    /** Position of item among the children, -1 if it is not one of them. */
    public int indexOf(Item item);

    public boolean isLeaf();

    /** The listener hears of every child inserted, removed or changed. */
    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    public String getTitle();

    public Image getIcon();

    /** A locked node is not opened when selected. */
    public boolean isLocked();
}
