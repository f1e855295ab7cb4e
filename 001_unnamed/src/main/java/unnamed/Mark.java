package unnamed;

/**
 * A range of a layout painted behind the text (a selection, a highlight or a search hit). start
 * and end are text offsets; a color of 0 or less draws an outline.
 */
public final class Mark {
    public int start;
    public int end;
    public int color;

    public Mark(int start, int end, int color) {
        this.start = start;
        this.end = end;
        this.color = color;
    }
}
