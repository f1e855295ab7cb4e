/*
 * Carries a loaded image to listeners; getImage returns the one given at construction.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image finished loading.
 */
public class ImageEvent extends Event {

    private Image image;

    public ImageEvent(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }
}
