package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The last row of the library: how many books it lists. It carries the library-wide commands,
 * so they are there even when the library is empty: the web store, the book store, options,
 * help, about, update of all feeds and debug. It has no entry to open, add or delete.
 */
public final class StatusItem extends ListItem {

	private Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
	private final String text;

	public StatusItem(LibraryForm l, LibraryForm f, String t) {
		super(null, l, l.main.library.libDetails, f, false);
		text = t;
		removeCommand(app.openCommand);
		removeCommand(app.deleteItemCommand);
		removeCommand(app.addItemCommand);
		addCommand(app.webCommand);
		addCommand(app.categoriesCommand);
		addCommand(app.optionsCommand);
		addCommand(app.helpCommand);
		addCommand(app.aboutCommand);
		addCommand(app.updateCommand);
		addCommand(app.debugCommand);
	}

	public final int getMinContentHeight() {
		return plainFont.getHeight();
	}

	public final void paintContent(Graphics g, int w) {
		g.setColor(100, 100, 100);
		g.setFont(plainFont);
		g.drawString(text, w / 2, 0, Graphics.HCENTER | Graphics.TOP);
	}

	public final boolean isFeed() {
		return false;
	}
}
