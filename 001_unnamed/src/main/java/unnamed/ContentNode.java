package unnamed;

public final class ContentNode extends LayoutItem {
    public int type;

    /**
     * level is the span start only for types 0 and 5, and sourceOffset is read only for type 0;
     * both are 0 for other types.
     */
    public ContentNode(int type, Span span, int startOffset) {
        this.type = type;
        this.index = startOffset;
        this.style = span;
        if (type == 5 || type == 0) {
            this.level = span.startOffset();
        } else {
            this.level = 0;
        }
        this.endOffset = span.endOffset();
        this.length = span.lengthOf();
        if (type == 0) {
            this.sourceOffset = span.source.offset();
        } else {
            this.sourceOffset = 0;
        }
    }

    /**
     * A ContentNode never has children.
     */
    public final boolean isLeaf() {
        return true;
    }

    public final void setLevel(int newLevel) {
        this.level = newLevel;
    }
}
