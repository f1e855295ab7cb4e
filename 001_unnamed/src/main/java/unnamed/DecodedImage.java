package unnamed;

import javax.microedition.lcdui.Image;

/** A decoded image with its size; isLarge tells that it was reduced to fit. */
public final class DecodedImage {
    public final Image image;
    public final int width;
    public final int height;
    public final boolean isLarge;

    public DecodedImage(Image image, int width, int height, boolean isLarge) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.isLarge = isLarge;
    }
}
