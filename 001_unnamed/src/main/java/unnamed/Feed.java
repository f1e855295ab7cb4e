package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * One channel and its items. The text fields start empty, never null, because FeedRepository
 * writes each of them as it is.
 */
public final class Feed {
    /** The address the feed was read from */
    public String url = "";
    public String title = "";
    public String description = "";
    public String link = "";
    public String language = "";
    public String copyright = "";
    public String author = "";
    public String publisher = "";
    public String category = "";
    public String pubDate = "";
    public String ttl = "";
    public String imageUrl = "";
    public Date updated = null;
    public byte[] image = null;

    private Vector items = new Vector();

    public Feed() {
    }

    public Feed(String url) {
        this.url = url;
    }

    public final void addItem(FeedItem item) {
        items.addElement(item);
    }

    public final int getItemCount() {
        return items.size();
    }

    public final FeedItem getItem(int index) {
        return (FeedItem) items.elementAt(index);
    }
}
