package unnamed;

public final class ContentIndex {
    public final BookStore chapters;
    public final Library resources;

    public ContentIndex(BookStore bookStore, Library libraryStore) {
        this.chapters = bookStore;
        this.resources = libraryStore;
    }

    /**
     * Books come first, then feeds, in one array sized to hold both.
     */
    public final ContentEntry[] getEntries() {
        BookInfo[] books = this.chapters.getBooks();
        FeedHolder[] feeds = this.resources.getFeeds();
        ContentEntry[] combined = new ContentEntry[books.length + feeds.length];
        for (int i = 0; i < books.length; ++i) {
            combined[i] = books[i];
        }
        for (int i = 0; i < feeds.length; ++i) {
            combined[books.length + i] = feeds[i];
        }
        return combined;
    }

    /**
     * Entries of kind 0 must be BookInfo and all others FeedHolder, otherwise the cast throws
     * ClassCastException.
     */
    public final boolean addEntry(ContentEntry entry) {
        if (entry.getCategory() == 0) {
            return this.chapters.addBook((BookInfo) entry);
        }
        return this.resources.addFeed((FeedHolder) entry);
    }
}
