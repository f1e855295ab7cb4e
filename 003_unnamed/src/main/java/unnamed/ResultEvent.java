package unnamed;

/**
 * One search hit; getResult().getFeed() is the Feed found.
 */
public class ResultEvent extends Event {

    private SearchResult result;

    public ResultEvent(SearchResult result) {
        this.result = result;
    }

    public SearchResult getResult() {
        return result;
    }
}
