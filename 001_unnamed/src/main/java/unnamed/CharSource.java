package unnamed;

/** The value of a link attribute, read by LinkRef.parse. */
public final class CharSource {
    private final String text;

    public CharSource(String text) {
        this.text = text;
    }

    public final int indexOf(short c) {
        return text.indexOf(c);
    }

    /**
     * Reads the value up to the end of the element named by its tag letter ('a' for an anchor):
     * the attribute value is the whole of it.
     */
    public final String readUntil(short tag) {
        return text;
    }
}
