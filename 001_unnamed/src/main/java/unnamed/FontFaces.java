package unnamed;

import javax.microedition.lcdui.Font;

/** The font faces the reader offers, by name. */
public final class FontFaces {
    public final String[] names = {"System", "Proportional", "Monospace"};
    private final int[] faces = {Font.FACE_SYSTEM, Font.FACE_PROPORTIONAL, Font.FACE_MONOSPACE};

    /** The index of a face name, or -1. */
    public final int indexOf(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The index of a platform face, or 0. */
    public final int indexOf(int face) {
        for (int i = 0; i < faces.length; i++) {
            if (faces[i] == face) {
                return i;
            }
        }
        return 0;
    }

    /** The font of the face named (the system face for an unknown or empty name). */
    public final FontWrapper getFont(String name, int style, int size, boolean underlined) {
        int i = name == null ? -1 : indexOf(name);
        return new FontWrapper(Font.getFont(faces[i < 0 ? 0 : i], style, size), underlined);
    }
}
