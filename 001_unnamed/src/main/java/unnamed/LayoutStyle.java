package unnamed;

/**
 * The font and alignment a text is laid out with. Alignment 1 is left, 2 right, 3 centre and 4
 * justified. Glue heights carry a unit in the bits of UNIT_MASK: none for pixels, CHAR_UNIT for
 * character widths, PERCENT_UNIT for a percent of the box height.
 */
public final class LayoutStyle {
    public static final int UNIT_MASK = 0x30000000;
    public static final int CHAR_UNIT = 0x10000000;
    public static final int PERCENT_UNIT = 0x20000000;

    public final Span font;
    public final int alignment;

    public LayoutStyle(Span font, int alignment) {
        this.font = font;
        this.alignment = alignment;
    }

    public final FontWrapper getBaseFont() {
        return font.source;
    }
}
