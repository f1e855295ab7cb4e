/*
 * Base for list rows on a library form. Subclasses give the content height and paint the content;
 * this class fixes the width, paints an optional highlight band, and forwards commands, arrow keys
 * and key presses to the controller form. The width starts as the form's width and is replaced
 * once by the width of the first paint. A mode change invalidates the item, so the form asks again
 * for its height.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public abstract class ListItem extends CustomItem implements ItemCommandListener {
	private boolean highlightable;

	public int mode;
	public LibraryForm app;
	private LibraryForm controller;
	public ContentEntry data;
	public boolean sizeKnown;
	public int width;

	public ListItem(ContentEntry data, LibraryForm app, int mode, LibraryForm controller, boolean highlightable) {
		super("");
		this.highlightable = false;
		this.mode = 0;
		this.app = null;
		this.controller = null;
		this.data = null;
		this.sizeKnown = false;
		this.width = 0;

		this.data = data;

		this.app = app;
		this.controller = controller;
		this.highlightable = highlightable;

		width = app.getWidth();

		this.mode = mode;

		addCommand(this.app.addItemCommand);
		addCommand(this.app.deleteItemCommand);
		addCommand(this.app.openCommand);
		addCommand(this.app.enewsCommand);
		setItemCommandListener(this);
	}

	public final int getMinContentWidth() {
		return width;
	}

	public abstract int getMinContentHeight();

	public final int getPrefContentWidth(int h) {
		return width;
	}

	public final int getPrefContentHeight(int w) {
		return getMinContentHeight();
	}

	public final void paint(Graphics g, int w, int h) {
		// remember the width given by the first paint
		if (!sizeKnown) {
			width = w;
			sizeKnown = true;
		}

		// If we highlight selected books...
		if (app.main.library.pyjama && highlightable) {
			g.setColor(0xC1E7FF);
			g.fillRect(0, 0, width, h);
		}

		paintContent(g, w);
	}

	public abstract void paintContent(Graphics g, int w);

	public final void commandAction(Command cmd, Item item) {
		controller.handleCommand(cmd);
	}

	/**
	 * Left and right arrows ask the controller to refresh and return true, which keeps focus in
	 * this item. Up and down tell the controller that this item is selected and return false, so
	 * the form moves focus on as it normally does for a CustomItem.
	 */
	public boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect) {
		boolean traversal = false;
		// When right arrow was hit
		if (dir == Canvas.RIGHT) {
			controller.refreshCurrent();
			traversal = true;
		}
		// When left arrow was hit
		if (dir == Canvas.LEFT) {
			controller.refreshSelected();
			traversal = true;
		}
		if (controller != null && (dir == Canvas.DOWN || dir == Canvas.UP)) {
			// Update previously selected item
			controller.selectItem(this);
		}
		return traversal;
	}
	public final void traverseOut() {
	}

	public final void keyPressed(int key) {
		this.controller.setMode(key);
	}

	/**
	 * Invalidating makes the form re-query the height, which in subclasses depends on mode.
	 */
	public final void setMode(int m) {
		mode = m;
		super.invalidate();
	}

	public abstract boolean isFeed();

	public final void requestRepaint() {
		super.invalidate();
	}
}
