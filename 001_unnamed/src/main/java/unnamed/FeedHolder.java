package unnamed;

/**
 * One subscribed feed in the library: its FEED database (key) in the library's feed store, the
 * feed as last read, and the book built from it in the book store. info holds the address the
 * feed is fetched from; FeedRepository keeps it in the feed header.
 */
public final class FeedHolder implements ContentEntry {
    public String key = null;
    public Feed feed;
    public String info;
    public final FeedRepository repository;
    final Library library;

    public FeedHolder(Library library, String url) {
        this.library = library;
        this.info = url;
        this.feed = new Feed(url);
        this.repository = new FeedRepository(this, library.feedStore);
    }

    /**
     * Feeds are entries of kind 1; books are 0.
     */
    public final int getCategory() {
        return 1;
    }

    /**
     * Called by FeedRepository once a stored feed is read: the feed gets back its address.
     */
    public final void commit() {
        feed.url = info;
    }

    /** Where the book built from this feed is kept in the book store. */
    final String bookPath() {
        return PathRegistry.getRoot() + key + ".prc";
    }

    public final boolean isBook() {
        RecordReader reader = library.bookStore.open(bookPath());
        if (reader == null) {
            return false;
        }
        reader.close();
        return true;
    }

    /**
     * The book built from this feed; an error entry when it cannot be read.
     */
    public final BookInfo getBook() {
        try {
            return new BookInfo(bookPath(), library.bookStore);
        } catch (Exception e) {
            return new BookInfo(bookPath());
        }
    }

    /**
     * Cleans the feed: its book and its stored items go, the subscription stays.
     */
    public final void delete() {
        library.bookStore.delete(bookPath());
        Feed empty = new Feed(info);
        empty.title = feed.title;
        feed = empty;
        repository.create();
    }

    /**
     * Fetches the feed again, marks the items whose title was not there before as new, stores it
     * and builds its book. False when the address gives no feed.
     */
    public final boolean update() {
        RssFeedParser.FeedResult result = new RssFeedParser(library.downloader).parseFeed(info, true, false, null);
        if (result.feed == null) {
            return false;
        }
        Feed fresh = result.feed;
        for (int i = 0; i < fresh.getItemCount(); i++) {
            fresh.getItem(i).isNew = !hasItem(fresh.getItem(i).title);
        }
        feed = fresh;
        repository.create();
        try {
            buildBook();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private boolean hasItem(String title) {
        for (int i = 0; i < feed.getItemCount(); i++) {
            if (feed.getItem(i).title.equals(title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One book: the title page lists the items with links to them, then each item on its own
     * page with the page text the extract service gives for its link, or its description.
     */
    private void buildBook() throws Exception {
        MobiBookBuilder builder = new MobiBookBuilder(library.bookStore);
        int count = Math.min(feed.getItemCount(), ParameterStore.getInstance().feedSettings.maxItems);
        int[] anchors = new int[count];
        builder.appendText("<html><body><h1>" + feed.title + "</h1><p>" + feed.description + "</p>");
        for (int i = 0; i < count; i++) {
            anchors[i] = builder.addAnchor();
            builder.appendText("<p>");
            builder.addLinkReference(anchors[i]);
            builder.appendText(feed.getItem(i).title + "</a></p>");
        }
        ExtractService extractor = new ExtractService(library.downloader);
        for (int i = 0; i < count; i++) {
            FeedItem item = feed.getItem(i);
            builder.appendText("<mbp:pagebreak/>");
            builder.setAnchorPosition(anchors[i]);
            builder.appendText("<h2>" + item.title + "</h2>");
            String text = extractor.extract(item.link, null);
            builder.appendText(text != null ? text : "<p>" + item.description + "</p>");
        }
        builder.appendText("</body></html>");
        library.bookStore.delete(bookPath());
        builder.build(bookPath(), feed.title);
    }
}
