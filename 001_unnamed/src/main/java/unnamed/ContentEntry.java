package unnamed;

/**
 * An entry of the library: a book (BookInfo) or a subscribed feed (FeedHolder).
 */
public interface ContentEntry {

    /**
     * 0 for a book, anything else for a feed.
     */
    int getCategory();
}
