package unnamed;

/** A bookmark (type 1) or a note (type 2) at a text offset of a book. */
public final class Marker {
    public int type;
    public int offset;
    public String text;
    /** The record that keeps the marker, or 0 before it is stored. */
    int recordId = 0;

    public Marker(int type, int offset, String text) {
        this.type = type;
        this.offset = offset;
        this.text = text;
    }
}
