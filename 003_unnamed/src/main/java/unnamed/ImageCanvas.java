/*
 * Non-fullscreen canvas that shows one image loaded from an ImageSource's URL. loadImage pushes a
 * WaitScreen and starts an ImageLoadTask that reports to onEvent. onEvent puts the canvas in the
 * wait screen's place and repaints with the image, replaces the top screen with the error list on
 * failure, and unregisters the task on cancel. Arrow keys pan an image larger than the canvas in
 * 10-pixel steps, keeping offsetX and offsetY within half the overflow.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageCanvas extends Canvas implements CommandListener,
        EventListener {

    // logging
    private static Logger logger = Logger.getLogger(ImageCanvas.class);

    private static Command backCommand = CommandFactory.create("back",
            Command.BACK, 10, ' ');

    private Image image = null;

    private ImageSource source;

    private Object pending;

    private int offsetX = 0;

    private int offsetY = 0;

    public ImageCanvas(ImageSource src) {
        if(src != null && src.getImage() == null) {
            
        }
        this.source = src;
        addCommand(backCommand);
        setCommandListener(this);

        // Keep normal (non-fullscreen) mode
        setFullScreenMode(false);
    }

    /**
     * Must be called for anything to appear; only the wait screen is pushed here, and onEvent
     * later puts the canvas in its place.
     */
    public void loadImage() {
        WaitScreen waitScreen = new WaitScreen();
        waitScreen.setListener(this);
        Screens.push(waitScreen);
        ImageLoadTask task = new ImageLoadTask(source.getUrl());
        task.addListener(this);
        pending = task.start();
    }

    public void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (image != null) {
            // The offset moves the centre point: offset 0 centres the image, and positive values
            // move it right or down.
            g.translate(offsetX, offsetY);
            g.drawImage(image, getWidth() / 2, getHeight() / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    public void keyPressed(int keyCode) {
        int cmd = getGameAction(keyCode);

        if (image == null) {
            return;
        }

        // Panning happens only along an axis where the image is larger than the canvas; otherwise
        // keys for that axis change nothing.
        if (image.getWidth() > getWidth()) {
            // The limit is half the overflow: an image 300 wide on a 240-wide canvas gives 30, so
            // offsetX goes 0, 10, 20, 30 and stays at 30 on further LEFT presses.
            if (cmd == LEFT) {
                // keep as center if possible
                if ((image.getWidth() - getWidth()) / 2 >= offsetX + 10) {
                    offsetX += 10;
                } else {
                    offsetX = (image.getWidth() - getWidth()) / 2;
                }
            } else if (cmd == RIGHT) {
                // keep as center if possible
                if ((image.getWidth() - getWidth()) / 2 >= -(offsetX - 10)) {
                    // Mirror of LEFT: with an overflow limit of 30, offsetX goes 0, -10, -20, -30
                    // and stops there.
                    offsetX -= 10;
                } else {
                    offsetX = -(image.getWidth() - getWidth()) / 2;
                }
            }
        }

        if (image.getHeight() > getHeight()) {
            if (cmd == UP) {
                // keep as center if possible
                if ((image.getHeight() - getHeight()) / 2 >= offsetY + 10) {
                    offsetY += 10;
                } else {
                    offsetY = (image.getHeight() - getHeight()) / 2;
                }
            } else if (cmd == DOWN) {
                // keep as center if possible
                if ((image.getHeight() - getHeight()) / 2 >= -(offsetY - 10)) {
                    offsetY -= 10;
                } else {
                    offsetY = -(image.getHeight() - getHeight()) / 2;
                }
            }
        }

        repaint();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            Screens.pop();
        }
    }

    public void onEvent(EventEmitter source, Event item) {
        if (item instanceof ErrorEvent) {
            ErrorListForm errorForm = ErrorListForm.getInstance();
            errorForm.enqueue((ErrorEvent) item);
            // Replaces whatever is on top, normally the wait screen, with the shared error list.
            Screens.replace(errorForm);
        } else if (item instanceof CancelEvent) {
            ThreadRegistry.unregister(pending);
            Screens.pop();
        } else if(item instanceof ImageEvent) {
            // finished loading
            if(Screens.current() instanceof WaitScreen) {
                // The canvas takes the wait screen's place only if the wait screen is still on
                // top; the image is stored and repainted either way.
                Screens.replace(this);
            }
            image = ((ImageEvent)item).getImage();
            repaint();
        }
    }
}
