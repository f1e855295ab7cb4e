package unnamed;

import javax.microedition.lcdui.Font;

/** A platform font with the metrics the layout needs, and whether it is drawn underlined. */
public final class FontWrapper {
    public final Font font;
    private final boolean underlined;

    public FontWrapper(Font font, boolean underlined) {
        this.font = font;
        this.underlined = underlined;
    }

    public final int getFontSize() {
        return font.getSize();
    }

    public final int getLineHeight() {
        return font.getHeight();
    }

    public final int getBaseline() {
        return font.getBaselinePosition();
    }

    /** The space below the baseline. */
    public final int getLeading() {
        return font.getHeight() - font.getBaselinePosition();
    }

    /** The width of the glue between two words. */
    public final int getGlueWidth() {
        return getSpaceWidth();
    }

    public final boolean isUnderlined() {
        return underlined;
    }

    public final int getSpaceWidth() {
        return font.charWidth(' ');
    }

    public final int height() {
        return font.getHeight();
    }

    public final int charWidth() {
        return getSpaceWidth();
    }
}
