package unnamed;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Custom item class, which has animated progress bar without keeping track of
 * how the progress bar is moved forward.
 * 
 */
public class ProgressBarItem extends CustomItem implements Runnable
{
	/**
	 * Logger
	 */
	private Logger logger = Logger.getLogger(ProgressBarItem.class);

	/**
	 * Animation.
	 */
	private boolean animating = true;

	/**
	 * Tiled progress bar image.
	 */
	private Image buffer = null;

	/**
	 * Width of each piece from progress bar, that will be repeated.
	 */
	private static int tileWidth = 0;

	/**
	 * Increase offset
	 */
	private static int scrollStep = 4;

	/**
	 * Offset where to start drawing the tiled image.
	 */
	private static int offset = 0;

	/**
	 * The thread of the latest showNotify; an older one stops at its next loop check.
	 */
	private Thread animator = null;

	/**
	 * Default constructor
	 * 
	 * @param label
	 *            Label of this CustomItem
	 */
	public ProgressBarItem(String label)
	{
		super(label);
	}

	/**
	 * @see javax.microedition.lcdui.CustomItem#getMinContentWidth()
	 */
	public int getMinContentWidth()
	{
		// Fixed 216 x 23 content size, matching the visible width and the buffer height used in
		// buildTiledImage.
		return 216;
	}

	/**
	 * @see javax.microedition.lcdui.CustomItem#getMinContentHeight()
	 */
	public int getMinContentHeight()
	{
		return 23;
	}

	/**
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentWidth(int)
	 */
	public int getPrefContentWidth(int height)
	{
		return 216;
	}

	/**
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentHeight(int)
	 */
	public int getPrefContentHeight(int width)
	{
		return 23;
	}

	/**
	 * @see javax.microedition.lcdui.CustomItem#paint(javax.microedition.lcdui.Graphics,
	 *      int, int)
	 */
	public void paint(Graphics g, int w, int h)
	{
		if (animating)
		{
			buildTiledImage();
			// Drawing at -offset works because the buffer is one tile wider than 216. Offset stays
			// between 0 and tileWidth, so the visible area is always covered.
			g.drawImage(buffer, -offset, 0, Graphics.LEFT | Graphics.TOP);
		}
	}

	public void hideNotify()
	{
		animating = false;
		// Drops the buffer while hidden. The animation thread stops at its next loop check.
		buffer = null;
	}

	/**
	 * Builds image, in order to have each repeated bar positioned optimally
	 */

	private void buildTiledImage()
	{
		if (buffer == null)
		{
			Image bar = Strings.loadImage("/resources/progress.png");
			tileWidth = bar.getWidth();
			// e.g. a 10 px tile gives a 226 px buffer, filled by 23 tiles at x = 0..220, the last
			// one clipped.
			int tiledWidth = 216 + tileWidth;
			Image tiledBuffer = Image.createImage(tiledWidth,
					23);
			Graphics bufG = tiledBuffer.getGraphics();
			int x = 0;
			while (x < tiledWidth)
			{
				bufG.drawImage(bar, x, 0, Graphics.LEFT | Graphics.TOP);
				x += tileWidth;
			}
			buffer = tiledBuffer;
		}
	}

	public void showNotify()
	{
		animating = true;
		buildTiledImage();
		// Start the animation by spinning as own thread.
		animator = new Thread(this);
		animator.start();
	}

	public void run()
	{
		try
		{
			// Animate the progress bar while it is shown, on the latest thread only.
			while (animating && animator == Thread.currentThread())
			{
				// About 100 ms per frame, roughly 10 repaints per second.
				Thread.sleep(100);

				offset = offset + scrollStep;
				// Wrap around after one tile.
				if (offset > tileWidth)
				{
					offset = offset - (tileWidth);
				}

				repaint();
			}
		}
		catch (Exception e)
		{
		}
	}
}
