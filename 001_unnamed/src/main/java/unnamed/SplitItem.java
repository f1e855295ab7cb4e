package unnamed;

/**
 * A word: characters drawn in one font. source holds the range of chars drawn (start 0, end the
 * count). A word wider than the box is split, the new item taking the characters that do not fit.
 */
public final class SplitItem extends LayoutItem {
    public char[] chars;
    public final Mark source;

    public SplitItem(char[] chars, Span span, int offset) {
        this.chars = chars;
        this.source = new Mark(0, chars.length, 0);
        this.offset = offset;
        setFont(span);
    }

    /** The part of item after what fits into maxWidth; item keeps the rest (at least one char). */
    public SplitItem(SplitItem item, int maxWidth) {
        int n = 1;
        while (n < item.source.end - 1 && item.span.source.font.charsWidth(item.chars, 0, n + 1) <= maxWidth) {
            n++;
        }
        chars = new char[item.source.end - n];
        System.arraycopy(item.chars, n, chars, 0, chars.length);
        source = new Mark(0, chars.length, 0);
        offset = item.offset + n;
        setFont(item.span);
        item.source.end = n;
        item.width = item.span.source.font.charsWidth(item.chars, 0, n);
    }

    /** A run of spaces, used to underline the gap between two underlined words. */
    public SplitItem(int glues, Span span) {
        chars = new char[glues];
        for (int i = 0; i < glues; i++) {
            chars[i] = ' ';
        }
        source = new Mark(0, glues, 0);
        setFont(span);
    }

    private void setFont(Span span) {
        this.span = span;
        FontWrapper f = span.source;
        width = f.font.charsWidth(chars, 0, source.end);
        height = f.getLineHeight();
        ascent = f.getBaseline();
        descent = f.getLeading();
    }

    public final void paint(GraphicsContext gc) {
        int top = drawY();
        gc.setFont(span.source);
        gc.setForeground();
        gc.drawChars(chars, 0, source.end, x, top);
        if (span.source.isUnderlined()) {
            gc.fillRect(x, top + ascent + 1, width, 1);
        }
    }
}
