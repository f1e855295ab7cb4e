package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * List row for one subscribed feed: the news icon and the feed's title, and, from mode 1 on, the
 * address it is fetched from. It carries the feed commands: open its book, update and clean it.
 */
public final class FeedListItem extends ListItem {

	private Image feedImage = Messages.loadImage("enews.png");

	private Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public final FeedHolder holder;

	public FeedListItem(LibraryForm l, FeedHolder h, int m, boolean hl, LibraryForm f) {
		super(h, l, m, f, hl);
		holder = h;
		addCommand(app.updateCommand);
		addCommand(app.cleanCommand);
		setDefaultCommand(app.openCommand);
	}

	public final int getMinContentHeight() {
		if (mode == 0)
			return Math.max(boldFont.getHeight(), feedImage.getHeight());
		return boldFont.getHeight() + plainFont.getHeight();
	}

	public final void paintContent(Graphics g, int w) {
		g.drawImage(feedImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		int x = feedImage.getWidth() + 1;
		g.setColor(0, 0, 0);
		g.setFont(boldFont);
		g.drawString(holder.feed.title, x, 0, Graphics.LEFT | Graphics.TOP);
		if (mode != 0 && holder.info != null) {
			g.setFont(plainFont);
			g.drawString(holder.info, x, boldFont.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
	}

	public final boolean isFeed() {
		return true;
	}
}
