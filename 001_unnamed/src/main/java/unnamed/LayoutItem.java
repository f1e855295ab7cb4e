package unnamed;

/**
 * One element of a laid-out text: a word, an image, a glue or break node, or a link placeholder.
 * offset is the position in the book's text, x and y the place LineBreaker gives it (y is the top
 * of its line), and width, height, ascent and descent its size.
 */
public abstract class LayoutItem {
    public int offset;
    public int x;
    public int y;
    public int width;
    public int height;
    public int ascent;
    public int descent;
    public Span span;
    /** The ascent of the item's line once LineBreaker has resized it, or -1. */
    protected int lineTop = -1;

    public boolean isLeaf() {
        return false;
    }

    public boolean isPlaceholder() {
        return false;
    }

    /** True for an item that starts a new layout box. */
    public boolean isBoundary() {
        return false;
    }

    /** Words and images are drawn; glue, break nodes and placeholders are not. */
    public boolean isVisible() {
        return !isLeaf() && !isPlaceholder();
    }

    /** Where the item sits in a taller line: 28 bottom, 23 and 29 top, anything else middle. */
    public int verticalAlign() {
        return 0;
    }

    public void setLineMetrics(int top, int lineHeight) {
        lineTop = top;
    }

    /** The y at which the item's top is drawn, on the baseline of its line. */
    protected final int drawY() {
        return lineTop >= 0 ? y + lineTop - ascent : y;
    }

    public void paint(GraphicsContext gc) {
    }

    /** Called before a run of items is painted; items keep no shared paint state. */
    public static void prepare() {
    }
}
