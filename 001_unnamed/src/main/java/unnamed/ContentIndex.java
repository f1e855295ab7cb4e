/*
 * Presents books from a BookStore and feeds from a Library as one ContentEntry array, books first
 * and then feeds, and sends each new entry to one of the two stores by its category.
 */
package unnamed;

public final class ContentIndex {
    public final BookStore books;
    public final Library library;

    public ContentIndex(BookStore bookStore, Library libraryStore) {
        this.books = bookStore;
        this.library = libraryStore;
    }

    public final ContentEntry[] getEntries() {
        BookInfo[] books = this.books.getBooks();
        FeedHolder[] feeds = this.library.getFeeds();
        ContentEntry[] combined = new ContentEntry[books.length + feeds.length];
        for (int i = 0; i < books.length; ++i) {
            combined[i] = books[i];
        }
        for (int i = 0; i < feeds.length; ++i) {
            combined[books.length + i] = feeds[i];
        }
        return combined;
    }

    public final boolean addEntry(ContentEntry entry) {
        // Category 0 is cast to BookInfo and stored as a book; any other category is cast to
        // FeedHolder, and the store's boolean is returned.
        if (entry.getCategory() == 0) {
            return this.books.addBook((BookInfo) entry);
        }
        return this.library.addFeed((FeedHolder) entry);
    }
}
