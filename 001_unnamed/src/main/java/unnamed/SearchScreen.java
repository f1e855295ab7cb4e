/*
 * Shows a book store search as a list: the constructor keeps the query and calls fill, which runs
 * search on a background thread, and choosing a row opens that result's detail form.
 */
package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

/**
 * The book store's hits for one search; a chosen hit opens its details.
 */
public final class SearchScreen extends SearchList {

    private WebServiceClient client;
    private String action;
    private String genreId;
    private String search;

    public SearchScreen(MainMidlet midlet, WebServiceClient client, String action, String genreId, String search) {
        super(midlet, Messages.get(129));
        this.client = client;
        this.action = action;
        this.genreId = genreId;
        this.search = search;
        // This must stay last, because the search thread reads these four fields as soon as it
        // starts.
        fill();
    }

    protected final Object[] search() {
        return client.searchBooks(action, genreId, search);
    }

    protected final void choose(Object result) {
        new BookDetailForm(midlet, (BookResult) result, client).show();
    }
}
