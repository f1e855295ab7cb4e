/*
 * Draws one library entry as a row: a kind icon at the left, the status text in bold beside it
 * and, depending on mode, the size in kilobytes and a cover thumbnail at the right. paintContent
 * draws the icon first and then the text. getMinContentHeight and drawText use the same per-mode
 * height: one bold line plus zero, one or two plain lines. The cover is loaded on the first paint
 * in mode 2 and kept in the instance afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BookListItem extends ListItem {

	private Image errorImage = Messages.loadImage("bookerror.png");
	private Image bookImage = Messages.loadImage("book.png");
	private Image dictionaryImage = Messages.loadImage("dictionary.png");
	private Image enewsImage = Messages.loadImage("enews.png");
	private Image edocImage = Messages.loadImage("edoc.png");
	/**
	 * Set after the first load attempt, so a book without a cover is not loaded again on every
	 * paint; cover stays null in that case.
	 */
	private boolean coverLoaded = false;
	private DecodedImage cover = null;

	private Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	public BookListItem(LibraryForm l,BookInfo b, int m,boolean h,LibraryForm f) {
		super(b,l,m,f,h);
		this.addCommand(app.openCommand);
		this.setDefaultCommand(app.openCommand);
		this.setItemCommandListener(this);
	}
	
	/**
	 * Mode 0 also takes the icon height into account, so a tall icon is not clipped. Any mode
	 * other than 0 or 1 gets the three-line height of mode 2.
	 */
	public final int getMinContentHeight() {
		// mode 0: title only, 1: title and size, 2: extended with cover
		if (mode == 0)
			return Math.max(boldFont.getHeight(), bookImage.getHeight());
		else if (mode == 1)
			return boldFont.getHeight() + plainFont.getHeight();
		else
			return boldFont.getHeight() + (plainFont.getHeight() * 2);
	}

	public final void paintContent(Graphics g, int w) {
		drawIcon(g);
		drawText(g, w);
	}

	private void drawText(Graphics g, int w) {
		BookInfo book = getBook();
        
		// set color and font for name field
		g.setColor(0,0,0);
		g.setFont(boldFont);

		// Print thumbnail for books in extended mode that have one
		int coverWidth = 0;
		if (mode == 2) {
			// Uses the same three-line height as getMinContentHeight in mode 2, minus two pixels
			// for the frame drawn around the cover. The cover is requested within a third of the
			// row width and this height.
			int r = boldFont.getHeight() + (plainFont.getHeight()*2) - 2; // height available for the cover

			ImageDecoder coverDecoder = new ImageDecoder();
			if (cover == null && ! coverLoaded) {
				cover = book.loadCover(coverDecoder, new ImageSize(w / 3, r));
				coverLoaded = true;
			}

			if (cover != null) {
				int height = getMinContentHeight();
				coverWidth = cover.image.getWidth();
				int coverHeight = cover.image.getHeight();

				// A cover taller than one plain line plus two pixels is centred vertically and
				// reserves its width plus two for the frame, so the status and size stop before
				// it. For example, a height of 38 and a cover 36 high give yo 1, and the image
				// starts at y 0. A smaller cover sits at the bottom right, and coverWidth goes
				// back to 0, so the text uses the full width.
				if (coverHeight - 2 > plainFont.getHeight()) {
					int yo = height - coverHeight;
					if (yo > 0)
						yo >>= 1;
					else
						yo = 0;
					g.drawImage(cover.image, w - 1, yo - 1, Graphics.RIGHT | Graphics.TOP);
					g.setColor(100, 100, 100);
					g.drawRect(w - coverWidth - 2, yo - 2, coverWidth + 1, coverHeight + 1);
					coverWidth += 2;
				}
				else {
					g.drawImage(cover.image, w - 1, height - 1, Graphics.BOTTOM | Graphics.RIGHT);
					g.setColor(100, 100, 100);
					g.drawRect(w - coverWidth - 2, height - coverHeight - 2, coverWidth + 1, coverHeight + 1);
					coverWidth = 0;
				}

				g.setColor(0, 0, 0);
			}
		}

		// calculate y position for text based on image size  and font size.
		int py = bookImage.getHeight() - boldFont.getHeight();
		if (py > 0)
			py >>= 1;
		else
			py = 0;

		// Kind -1 replaces the status with message 24; the same kind selects the error icon in
		// drawIcon.
		String statusText = book.statusText;
		if (book.kind==-1) {
			statusText=Messages.get(24);
		}
        final int STATUS_IMAGE_WIDTH = bookImage.getWidth() + 1;
		final int maxWidth = w - STATUS_IMAGE_WIDTH-coverWidth;
        
        //limit the status string to the width of the canvas
        if(boldFont.stringWidth(statusText)>maxWidth) {
            String ellipsis = "...";
            int available = maxWidth - boldFont.stringWidth(ellipsis);
            int len;
            for (len = statusText.length() - 1; len > 0 && boldFont.substringWidth(statusText, 0, len) > available; len--) {}
            statusText = statusText.substring(0, len) + ellipsis;
        }

		g.drawString(statusText, STATUS_IMAGE_WIDTH,py, Graphics.LEFT | Graphics.TOP);

		// The size is length shifted right by 10, which is whole kilobytes rounded down: 5000
		// bytes shows 4 KB. It is right-aligned on the second line, just left of any area reserved
		// for the cover.
		if (mode == 1 || mode == 2) {
			// set font for size field
			g.setFont(plainFont);
			// draw size of book
			g.drawString((book.length >> 10) + " KB", w - coverWidth, boldFont.getHeight(), Graphics.RIGHT | Graphics.TOP);
		}
	}

	private void drawIcon(Graphics g) {
		// get book info
		BookInfo book = getBook();
		Image img = null;
		// The first matching test wins, so a news item gets the news icon even if it is also a
		// document or has a rating.
		if(book.isNews()) {
			img = enewsImage;
		} else if (book.isDocument()) {
			img = edocImage;
		} else if (book.hasRating()) {
			img = dictionaryImage;
		} else	if (book.kind==-1) {
			img = errorImage;
		} else {
			img = bookImage;
		}

		// The offset uses the book icon's height whichever icon is drawn. It centres the icon
		// against the bold font only when the font is taller.
		int py = boldFont.getHeight() - bookImage.getHeight();
		if (py > 0)
			py >>= 1;
		else
			py = 0;
		g.drawImage(img,0,py,0);
	}
	
	public final boolean isFeed() {
		return false;
	}
	public final BookInfo getBook() {
        return (BookInfo)data;
    }
}
