package unnamed;

/**
 * One item of a feed. The text fields start empty, never null, because FeedRepository writes each
 * of them as it is.
 */
public final class FeedItem {
    public String title = "";
    public String author = "";
    public String category = "";
    public String link = "";
    public String description = "";
    public String pubDate = "";
    public byte[] image = null;
    public boolean isNew = false;
    public boolean isUpdated = false;

    public FeedItem() {
    }
}
