package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import javax.microedition.lcdui.TextField;

/**
 * Asks for the address of an RSS, RDF or Atom feed and subscribes it.
 */
public final class FeedForm extends InputForm {

    public FeedForm(MainMidlet midlet, Library library) {
        super(midlet, library, Messages.get(188), "http://", 256, TextField.URL);
    }

    protected final void submit(String address) {
        ResultsList.subscribe(midlet, library, address, this);
    }
}
