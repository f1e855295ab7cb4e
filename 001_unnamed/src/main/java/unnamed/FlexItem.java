package unnamed;

/** An image in the text. It is stretched to the box when its line is taller than the box. */
public final class FlexItem extends LayoutItem {
    public final DecodedImage image;

    public FlexItem(DecodedImage image, Span span, int offset) {
        this.image = image;
        this.span = span;
        this.offset = offset;
        width = image.width;
        height = image.height;
        ascent = image.height;
        descent = 0;
    }

    public final void stretch(int top, int bottom, int total) {
        ascent = top;
        descent = bottom;
        height = top + bottom;
    }

    public final void paint(GraphicsContext gc) {
        gc.drawImage(image, x, drawY());
    }
}
