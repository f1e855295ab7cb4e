package unnamed;

/**
 * A place in a book: a contents entry or a search hit. location is the text shown for it, page
 * its page; a search hit also has the offset and length of the text found, and that text.
 */
public final class SearchHit implements ContentEntry {
    public final String url;
    public final String bookName;
    public final String location;
    public final int page;
    public final int offset;
    public final int length;
    public final String text;

    public SearchHit(String url, String bookName, String location, int page, int offset, int length, String text) {
        this.url = url;
        this.bookName = bookName;
        this.location = location;
        this.page = page;
        this.offset = offset;
        this.length = length;
        this.text = text;
    }

    public final int getCategory() {
        return 0;
    }
}
