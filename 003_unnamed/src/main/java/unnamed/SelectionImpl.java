package unnamed;

/**
 * The feed service over the store's tree: every change is saved at once (Navigator.refresh). The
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
        return item != null && item == selected;
    }

    public Item find(Item item, String folderName, String sourceName) {
        try {
            Feed feed = new Feed(item, folderName);
            feed.setUrl(sourceName);
            ScreenHelper.attachTo(item, feed);
            save();
            logger.info("Feed added: " + sourceName);
            return feed;
        } catch (RuntimeException e) {
            logger.error("Feed not added: " + sourceName, e);
            return null;
        }
    }

    public boolean matches(Item item, String folderName, String sourceName) {
        try {
            if (item instanceof Feed && sourceName != null) {
                ((Feed) item).setUrl(sourceName);
            }
            ((SearchFolderBase) item).setTitle(folderName);
            if (item.getParent() instanceof SearchFolderBase) {
                ((SearchFolderBase) item.getParent()).childChanged(item);
            }
            save();
            return true;
        } catch (RuntimeException e) {
            logger.error("Not changed: " + folderName, e);
            return false;
        }
    }

    public boolean isSame(Item item, Item other) {
        return item == other;
    }

    public boolean isDirty() {
        selected = null;
        return false;
    }

    public void move(Item destination, Item item) {
        ScreenHelper.detachFromParent(item);
        ScreenHelper.attachTo(destination, item);
        save();
        logger.info("Moved: " + item.getTitle());
    }

    public FolderNode addFolder(Item parent, String title) {
        FolderNode folder = new FolderNode(parent, title, ImageCache
                .getImage("/resources/folder.png"));
        ScreenHelper.attachTo(parent, folder);
        save();
        logger.info("Folder added: " + title);
        return folder;
    }

    private void save() {
        ServiceLocator.feedStore().refresh();
    }
}
