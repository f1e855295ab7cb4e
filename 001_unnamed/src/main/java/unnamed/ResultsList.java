package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The e-news directory's channels for one search; a chosen channel is subscribed.
 */
public final class ResultsList extends SearchList {

    private Library library;
    private EnewsClient catalog;
    private String type;
    private String search;
    private String genreId;

    public ResultsList(MainMidlet midlet, Library library, EnewsClient catalog, String type, String search, String genreId) {
        super(midlet, Messages.get(183));
        this.library = library;
        this.catalog = catalog;
        this.type = type;
        this.search = search;
        this.genreId = genreId;
        fill();
    }

    protected final Object[] search() {
        return catalog.search(type, search, genreId);
    }

    protected final void choose(Object result) {
        subscribe(midlet, library, ((EnewsClient.SearchResult) result).url, this);
    }

    /**
     * Subscribes the feed at url in a background thread, then shows the library with the new
     * feed, or an error over the screen given when the address gives no feed.
     */
    public static void subscribe(final MainMidlet midlet, final Library library, final String url, final Displayable screen) {
        new Thread() {
            public void run() {
                if (library.subscribe(url)) {
                    midlet.showLibrary(true, null);
                } else {
                    Alert error = new Alert(Messages.get(15) + " :", Messages.get(14), null, AlertType.ERROR);
                    error.setTimeout(Alert.FOREVER);
                    Display.getDisplay(midlet).setCurrent(error, screen);
                }
            }
        }.start();
    }
}
