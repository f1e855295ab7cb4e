package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.List;

/**
 * An implicit list over the children of currentNode, one row per child in child order (so a row
 * index is a child index). The constructor only sets currentNode; showNode fills the rows.
 */
public class ListBase extends List {

    public Item currentNode;

    public ListBase(Item node, String title) {
        super(title, List.IMPLICIT);
        this.currentNode = node;
    }

    public void showNode(Item node) {
        deleteAll();
        for (Enumeration e = node.getChildren(); e.hasMoreElements();) {
            Item item = (Item) e.nextElement();
            append(item.getTitle(), item.getIcon());
        }
        currentNode = node;
    }
}
