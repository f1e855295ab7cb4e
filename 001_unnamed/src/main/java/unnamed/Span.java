/*
 * Holds an immutable run made of a source, a start and a length. The copy constructors change only
 * the source or only the start, and the line metrics are read from the source.
 */
package unnamed;

public final class Span {

    public final FontWrapper source;
    public final int start;
    private final int length;

    public Span(FontWrapper source, int start, int length) {
        this.source = source;
        this.start = start;
        this.length = length;
    }

    public Span(Span original, FontWrapper newSource) {
        this.source = newSource;
        this.start = original.start;
        this.length = original.length;
    }

    /**
     * This moves a span to a new start while keeping its source and length.
     */
    public Span(Span original, int newStart) {
        this.source = original.source;
        this.start = newStart;
        this.length = original.length;
    }

    public final int getLineHeight() {
        return this.source.getLineHeight();
    }

    public final int getBaseline() {
        return this.source.getBaseline();
    }

    public final int getLeading() {
        return this.source.getLeading();
    }
}
