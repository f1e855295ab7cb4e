package unnamed;

/**
 * Hears of changes to a node's children (Item.addListener). index is the child's position in the
 * node; -1 in insertNode means at the end.
 */
public interface Listener {

    public void insertNode(Item item, int index);

    public void removeNode(Item item, int index);

    public void updateNode(Item item, int index);
}
