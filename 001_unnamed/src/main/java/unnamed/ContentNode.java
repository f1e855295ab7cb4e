package unnamed;

public final class ContentNode extends LayoutItem {
    public int type;

    /**
     * height is the line height only for types 0 and 5, and width (the glue width) is read only
     * for type 0; both are 0 for other types.
     */
    public ContentNode(int type, Span span, int startOffset) {
        this.type = type;
        this.offset = startOffset;
        this.span = span;
        if (type == 5 || type == 0) {
            this.height = span.getLineHeight();
        } else {
            this.height = 0;
        }
        this.ascent = span.getBaseline();
        this.descent = span.getLeading();
        if (type == 0) {
            this.width = span.source.getGlueWidth();
        } else {
            this.width = 0;
        }
    }

    /**
     * A ContentNode never has children.
     */
    public final boolean isLeaf() {
        return true;
    }

    public final void setHeight(int height) {
        this.height = height;
    }
}
