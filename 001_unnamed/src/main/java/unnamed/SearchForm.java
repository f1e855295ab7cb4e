package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import javax.microedition.lcdui.TextField;

/**
 * Asks for keywords and lists the e-news channels that match them.
 */
public final class SearchForm extends InputForm {

    public SearchForm(MainMidlet midlet, Library library) {
        super(midlet, library, Messages.get(187), "", 64, TextField.ANY);
    }

    protected final void submit(String keywords) {
        EnewsClient catalog = new EnewsClient(Downloader.getInstance());
        midlet.showScreen(new ResultsList(midlet, library, catalog, "", keywords, ""));
    }
}
