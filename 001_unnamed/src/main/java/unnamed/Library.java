package unnamed;

import java.util.Vector;

/**
 * The subscribed feeds. Each feed is a FEED database in the feed store; the index database holds
 * their keys, one record each, in subscription order. The books built from the feeds go to the
 * book store.
 */
public final class Library {
    private static final String INDEX = "feeds";

    final Archive feedStore;
    final Archive bookStore;
    final Downloader downloader;
    private Vector feeds = new Vector();

    public Library(Archive feedStore, Archive bookStore, Downloader downloader) {
        this.feedStore = feedStore;
        this.bookStore = bookStore;
        this.downloader = downloader;

        RecordReader index = feedStore.open(INDEX);
        if (index != null) {
            for (int i = 0; i < index.getRecordCount(); i++) {
                FeedHolder holder = new FeedHolder(this, null);
                holder.key = new String(index.readRecord(i));
                // The list needs no item content; a feed that cannot be read keeps its error title.
                holder.repository.load(false);
                feeds.addElement(holder);
            }
            index.close();
        }
    }

    public final FeedHolder[] getFeeds() {
        FeedHolder[] result = new FeedHolder[feeds.size()];
        feeds.copyInto(result);
        return result;
    }

    /**
     * Stores the feed under a new key and adds it to the index. False when a feed with the same
     * address is already subscribed.
     */
    public final boolean addFeed(FeedHolder holder) {
        for (int i = 0; i < feeds.size(); i++) {
            if (holder.info.equals(((FeedHolder) feeds.elementAt(i)).info)) {
                return false;
            }
        }
        holder.key = "feed" + System.currentTimeMillis() + feeds.size();
        holder.repository.create();
        feeds.addElement(holder);
        saveIndex();
        return true;
    }

    /**
     * Reads the feed at url once, without its items, for its title, and subscribes it. False when
     * the address gives no feed or the feed is already subscribed.
     */
    public final boolean subscribe(String url) {
        Feed feed = new RssFeedParser(downloader).parseFeed(url, false, false, null).feed;
        if (feed == null) {
            return false;
        }
        FeedHolder holder = new FeedHolder(this, url);
        holder.feed = feed;
        return addFeed(holder);
    }

    /**
     * Unsubscribes the feed: its book and its database go.
     */
    public final void removeFeed(FeedHolder holder) {
        bookStore.delete(holder.bookPath());
        feedStore.delete(holder.key);
        feeds.removeElement(holder);
        saveIndex();
    }

    private void saveIndex() {
        feedStore.delete(INDEX);
        PdbWriter index = new PdbWriter(feedStore, INDEX, INDEX, "FIDX", null);
        for (int i = 0; i < feeds.size(); i++) {
            index.appendRecord(((FeedHolder) feeds.elementAt(i)).key.getBytes());
        }
        index.finish();
    }
}
