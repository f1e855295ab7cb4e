/*
 * Keeps the feed tree and stores it as a single record of the "feeds" record store. The
 * constructor builds the root, attaches the search results folder, then rebuilds the stored items
 * with readChildren. save serialises the items with writeChildren and writes the bytes back. Both
 * use one depth-first format: a child count, then for each child a feed flag and a title, followed
 * by a URL for a feed or, for a folder, its own children in the same format.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The feed store: the feed tree, kept as one record of the record store "feeds" and read back at
 * creation. The root holds the search results folder first, then the stored folders and feeds.
 * Only folders (title, children) and feeds (title, URL) are stored.
 */
public class NavigatorImpl implements Navigator {

    private static Logger logger = Logger.getLogger(NavigatorImpl.class);

    public static final String STORE_NAME = "feeds";

    private RootNode root;

    public NavigatorImpl() {
        root = (RootNode) ItemHelper.createRoot();
        // Attached before reading so that the search results folder stays the root's first child,
        // ahead of every stored item.
        ItemHelper.attachTo(root, SearchResultsFolder.getInstance());
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                // A new store has no records; record 1 exists only after the first save, since RMS
                // numbers a store's records from 1.
                if (store.getNumRecords() > 0) {
                    readChildren(root, new DataInputStream(new ByteArrayInputStream(store
                            .getRecord(1))));
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // Any failure, including a truncated record, is only logged: the root keeps the search
            // folder and whatever items were attached before the error.
            logger.error("Feed tree not read", e);
        }
    }

    public RootNode getRoot() {
        return root;
    }

    public Item current() {
        return root;
    }

    public boolean isChild(Item parent, Item current) {
        return current.getParent() == parent;
    }

    public void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writeChildren(root, new DataOutputStream(bytes));
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                // The first save adds the record, which becomes record 1; every later save
                // overwrites it whole.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            logger.error("Feed tree not saved", e);
        }
    }

    /** Closes the store: the tree is written one last time. */
    public boolean close() {
        // save only logs its errors, so close reports true even when writing failed.
        save();
        return true;
    }

    private void writeChildren(Item node, DataOutputStream out) throws IOException {
        // The count is written ahead of the entries, so this first pass must count exactly the
        // children the second pass writes; otherwise readChildren would read the wrong number of
        // entries.
        int count = 0;
        for (Enumeration e = node.getChildren(); e.hasMoreElements();) {
            Object child = e.nextElement();
            if (child instanceof Feed || child instanceof FolderNode) {
                count++;
            }
        }
        out.writeInt(count);
        for (Enumeration e = node.getChildren(); e.hasMoreElements();) {
            Item child = (Item) e.nextElement();
            if (child instanceof Feed) {
                String url = ((Feed) child).getUrl();
                out.writeBoolean(true);
                out.writeUTF(child.getTitle());
                // A null URL is stored as an empty string, which readChildren turns back into no
                // setUrl call.
                out.writeUTF(url == null ? "" : url);
            } else if (child instanceof FolderNode) {
                out.writeBoolean(false);
                out.writeUTF(child.getTitle());
                writeChildren(child, out);
            }
        }
    }

    private void readChildren(Item node, DataInputStream in) throws IOException,
            RecordStoreException {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            boolean isFeed = in.readBoolean();
            String title = in.readUTF();
            if (isFeed) {
                Feed feed = new Feed(node, title);
                String url = in.readUTF();
                if (url.length() > 0) {
                    feed.setUrl(url);
                }
                ItemHelper.attachTo(node, feed);
            } else {
                FolderNode folder = new FolderNode(node, title, ImageCache
                        .getImage("/resources/folder.png"));
                ItemHelper.attachTo(node, folder);
                readChildren(folder, in);
            }
        }
    }
}
