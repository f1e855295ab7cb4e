/*
 * Paints a decoded image on a white canvas. On each axis it centres an image smaller than the
 * screen and otherwise offsets it by the scroll position kept in left and top. Arrow keys move
 * that position by 16 pixels, and every command goes back to the reader.
 */
package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/** Shows a book image at full size; the arrows scroll an image larger than the screen. */
public final class ImageViewer extends Canvas implements CommandListener {
    private final MainMidlet midlet;
    private final ReaderCanvas reader;
    private final DecodedImage image;
    /**
     * Scroll offsets in pixels, kept between 0 and the amount by which the image overhangs the
     * screen.
     */
    private int left = 0;
    private int top = 0;
    private final Command backCommand = new Command(Messages.get(1), Command.BACK, 1);

    public ImageViewer(MainMidlet midlet, ReaderCanvas reader, DecodedImage image) {
        this.midlet = midlet;
        this.reader = reader;
        this.image = image;
        addCommand(backCommand);
        setCommandListener(this);
    }

    protected final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (image != null) {
            // An image smaller than the screen is centred.
            int x = image.width < getWidth() ? (getWidth() - image.width) / 2 : -left;
            int y = image.height < getHeight() ? (getHeight() - image.height) / 2 : -top;
            g.drawImage(image.image, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    protected final void keyPressed(int keyCode) {
        if (image == null) {
            return;
        }
        int action = getGameAction(keyCode);
        if (action == LEFT || action == RIGHT) {
            // Clamping keeps the view inside the image: an image 300 wide on a 240 screen gives
            // left 0, 16, ..., 48 and then 60. When the image is narrower, the upper bound is
            // negative and max makes it 0.
            left = Math.max(0, Math.min(image.width - getWidth(), left + (action == LEFT ? -16 : 16)));
        } else if (action == UP || action == DOWN) {
            top = Math.max(0, Math.min(image.height - getHeight(), top + (action == UP ? -16 : 16)));
        }
        repaint();
    }

    public final void commandAction(Command c, Displayable d) {
        Display.getDisplay(midlet).setCurrent(reader);
    }
}
