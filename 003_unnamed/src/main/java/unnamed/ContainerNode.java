package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Base of the nodes that hold children: FolderNode (and RootNode), Feed and the search results
 * folder. Subclasses set image (and may replace children). Changes to the children are told to
 * the node's listeners; childChanged tells them a child's title or icon changed.
 * The move picker lists FolderNodes only, so a container that must not be a move target extends
 * this class directly.
 */
public class ContainerNode implements Item {

    protected Item parent;

    protected String title;

    protected Image image;

    protected Vector children = new Vector();

    protected Vector listeners = new Vector();

    public ContainerNode(Item parent, String title) {
        this.parent = parent;
        this.title = title;
    }

    public Item getParent() {
        return parent;
    }

    public void setParent(Item parent) {
        this.parent = parent;
    }

    public void addChild(Item item) {
        children.addElement(item);
        for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
            ((Listener) e.nextElement()).insertNode(item, children.size() - 1);
        }
    }

    public void removeChild(Item item) {
        int index = children.indexOf(item);
        if (index == -1) {
            return;
        }
        children.removeElementAt(index);
        for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
            ((Listener) e.nextElement()).removeNode(item, index);
        }
    }

    public void childChanged(Item item) {
        int index = children.indexOf(item);
        for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
            ((Listener) e.nextElement()).updateNode(item, index);
        }
    }

    public Item getChild(int index) {
        if (index < 0 || index >= children.size()) {
            return null;
        }
        return (Item) children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public Enumeration getChildren() {
        return children.elements();
    }

    public int indexOf(Item item) {
        return children.indexOf(item);
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.removeElement(listener);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Image getIcon() {
        return image;
    }

    public boolean isLocked() {
        return false;
    }
}
