/*
 * Holds a link span within text as start and end offsets, along with its level, the kind found by
 * parse, and a URL when one is read. The second constructor splits a link at an offset. moveEnd
 * shifts a span while keeping its length.
 */
package unnamed;

public final class LinkRef {
    public int start;
    public int end;
    public final int level;
    private int kind = 0;
    /**
     * Stays -1 until parse finds character 59 or a split copies it; getIndex turns a negative
     * value into 0.
     */
    private int semicolonIndex = -1;
    public String url;
    public String title;

    public LinkRef(int linkLevel) {
        this.start = -1;
        this.end = -1;
        this.url = null;
        this.title = null;
        this.level = linkLevel;
    }

    /**
     * Splits at offset. With link.end 50 and offset 30, the new link spans 0..20 and the original
     * is cut to end at 30. An open end of -1 is copied unchanged.
     */
    public LinkRef(LinkRef link, int offset) {
        this.start = -1;
        this.end = -1;
        this.url = null;
        this.title = null;
        this.level = link.level;
        this.semicolonIndex = link.semicolonIndex;
        this.start = 0;
        this.end = link.end != -1 ? link.end - offset : link.end;
        this.kind = link.kind;
        link.end = offset;
    }

    public final boolean parse(CharSource source) {
        // A found semicolon sets kind 3. Otherwise, text read up to code 97 must start with "http"
        // in any case to set kind 1. Failing both returns false, though url may already be set.
        if ((this.semicolonIndex = source.indexOf((short) 59)) != -1) {
            this.kind = 3;
            return true;
        } else if ((this.url = source.readUntil((short) 97)) != null && this.url.toLowerCase().startsWith("http")) {
            this.kind = 1;
            return true;
        } else {
            return false;
        }
    }

    public final void moveEnd(int newEnd) {
        // Moves the span to start at newEnd and keeps its length: 5..12 moved to 20 becomes
        // 20..27.
        this.end = this.end - this.start + newEnd;
        this.start = newEnd;
    }

    public final int getIndex() {
        if (this.semicolonIndex < 0) {
            this.semicolonIndex = 0;
        }
        return this.semicolonIndex;
    }

    public final int getKind() {
        if (this.kind == 1) {
            return 1;
        }
        // Only kind 1 is reported as such; any other kind reports the link level.
        return this.level;
    }
}
