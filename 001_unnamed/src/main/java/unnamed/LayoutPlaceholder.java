package unnamed;

/** Marks in a layout where a link (or image, or info) reference starts; it takes no space. */
public final class LayoutPlaceholder extends LayoutItem {
    public final LinkRef ref;
    public final Span font;

    public LayoutPlaceholder(LinkRef ref, Span font, int offset) {
        this.ref = ref;
        this.font = font;
        this.span = font;
        this.offset = offset;
    }

    public final boolean isPlaceholder() {
        return true;
    }
}
