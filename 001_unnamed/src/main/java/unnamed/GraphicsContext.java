package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Thin wrapper around a Graphics used for drawing layouts; outlines
 * are drawn in the foreground color of the settings.
 */
public final class GraphicsContext {

	/**
	 * Must be assigned before any drawing call; the constructor leaves it null.
	 */
	public Graphics graphics;
	private final DisplaySettings settings;

	public GraphicsContext(DisplaySettings settings) {
		this.settings = settings;
	}

	public final void setColor(int rgb) {
		graphics.setColor(rgb);
	}

	/** Sets the text color of the settings. */
	public final void setForeground() {
		graphics.setColor(settings.foreground);
	}

	public final void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}

	public final void setFont(FontWrapper font) {
		graphics.setFont(font.font);
	}

	public final void drawChars(char data[], int offset, int length,
								int x, int y)
		throws IndexOutOfBoundsException {
		graphics.drawChars(data, offset, length, x, y,
						   Graphics.LEFT | Graphics.TOP);
	}

	public final void drawOutlineRect(int x, int y, int width, int height) {
		// The previous color is restored so later fills keep the caller's color.
		int oldColor = graphics.getColor();
		graphics.setColor(settings.foreground);
		graphics.drawRect(x, y , width, height);
		graphics.setColor(oldColor);
	}

    public final void drawImage(DecodedImage image, int x, int y) {
        graphics.drawImage(image.image, x, y, 0);
    }
}
