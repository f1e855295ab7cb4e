package unnamed;

/**
 * The six colour presets of the reader. Each holds, in this order, the colour of the progress
 * text (DisplaySettings.progressColor), the text, the background and the highlight.
 */
public final class PresetTable {
    private static final int[][] PRESETS = {
        {0x000000, 0x000000, 0xFFFFFF, 0xFFFF00}, // black on white
        {0xFFFFFF, 0xFFFFFF, 0x000000, 0x0000FF}, // white on black
        {0x5B4636, 0x5B4636, 0xF4ECD8, 0xE0C080}, // sepia
        {0x00C000, 0x00FF00, 0x000000, 0x006000}, // green on black
        {0x404040, 0x202020, 0xD0D0D0, 0xFFFF80}, // grey
        {0x000000, 0x0000FF, 0xFFFFFF, 0xFFFF00}, // blue on white, the reader's defaults
    };

    public static int[] getPreset(int index) {
        return PRESETS[index];
    }

    /**
     * The number of the preset with these four colours, or -1 when none has them.
     */
    public static int findPreset(int progress, int foreground, int background, int highlight) {
        for (int i = 0; i < PRESETS.length; i++) {
            int[] p = PRESETS[i];
            if (p[0] == progress && p[1] == foreground && p[2] == background && p[3] == highlight) {
                return i;
            }
        }
        return -1;
    }
}
