/*
 * Tracks the selected item, which is the folder on display, and edits the feed tree. Each add,
 * update or move attaches or detaches nodes through ItemHelper and then rewrites the whole tree
 * through the feed store's save.
 */
package unnamed;

/**
 * The feed service over the store's tree: every change is saved at once (Navigator.save). The
 * selected item is the folder on display in the feed list.
 */
public class SelectionImpl implements Selection {

    private static Logger logger = Logger.getLogger(SelectionImpl.class);

    private Item selected;

    public Item getSelected() {
        return selected;
    }

    public void setSelected(Item item) {
        selected = item;
    }

    public void clear() {
        selected = null;
    }

    public boolean isEmpty() {
        return selected == null;
    }

    public boolean contains(Item item) {
        // Compares by identity, and a null item never matches, even when nothing is selected.
        return item != null && item == selected;
    }

    public Item addFeed(Item parent, String title, String url) {
        try {
            Feed feed = new Feed(parent, title);
            feed.setUrl(url);
            ItemHelper.attachTo(parent, feed);
            save();
            logger.info("Feed added: " + url);
            return feed;
        } catch (RuntimeException e) {
            logger.error("Feed not added: " + url, e);
            return null;
        }
    }

    public boolean update(Item item, String title, String url) {
        try {
            if (item instanceof Feed && url != null) {
                ((Feed) item).setUrl(url);
            }
            ((ContainerNode) item).setTitle(title);
            // Skipped when the parent is null or is not a ContainerNode.
            if (item.getParent() instanceof ContainerNode) {
                ((ContainerNode) item.getParent()).childChanged(item);
            }
            save();
            return true;
        } catch (RuntimeException e) {
            logger.error("Not changed: " + title, e);
            return false;
        }
    }

    public boolean isSame(Item item, Item other) {
        return item == other;
    }

    public boolean close() {
        selected = null;
        // Clears the selection and always reports false.
        return false;
    }

    public void move(Item destination, Item item) {
        // Detaching first removes the item from its old parent's children, so it ends up listed
        // under the destination only.
        ItemHelper.detachFromParent(item);
        ItemHelper.attachTo(destination, item);
        save();
        logger.info("Moved: " + item.getTitle());
    }

    public FolderNode addFolder(Item parent, String title) {
        FolderNode folder = new FolderNode(parent, title, ImageCache
                .getImage("/resources/folder.png"));
        ItemHelper.attachTo(parent, folder);
        save();
        logger.info("Folder added: " + title);
        return folder;
    }

    private void save() {
        ServiceLocator.feedStore().save();
    }
}
