package unnamed;

/** Steps through the font faces. */
public final class FontCycler {
    private FontCycler() {
    }

    /** The name of the face after the current font's face, wrapping round. */
    public static String next(FontWrapper current, FontFaces faces) {
        return faces.names[(faces.indexOf(current.font.getFace()) + 1) % faces.names.length];
    }
}
