package unnamed;

/** Tells the page of an entry of a SearchHits. */
public final class PageLocator {
    private final SearchHits source;

    public PageLocator(SearchHits source) {
        this.source = source;
    }

    public final int pageOf(int list, int entry) throws BookFormatException {
        return source.engine.pages.pageOf(source.offsetOf(entry));
    }
}
