/*
 * Form item that draws a bold label at the top left and, at the right edge, a filled square in the
 * color held by checked, with a gray line along the square's bottom and right sides. The square's
 * size is a static field shared by every instance. Each constructor overwrites it, so the most
 * recently built item decides the box size used by all of them for painting and height.
 */
package unnamed;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CheckboxItem extends CustomItem {
    private static int boxSize = 12;
    private final String label;
    private final int width;
    public int checked;
    public final boolean selectable;

    public CheckboxItem(String text, int preferredWidth, int checkState, boolean isSelectable) {
        super("");
        this.label = text;
        this.width = preferredWidth;
        this.checked = checkState;
        this.selectable = isSelectable;
        // One sixteenth of the preferred width, e.g. 160 gives 10; because boxSize is static, this
        // also changes already-built items.
        boxSize = preferredWidth >> 4;
    }

    public final void paint(Graphics graphics, int containerWidth, int containerHeight) {
        graphics.setColor(0);
        Font currentFont = graphics.getFont();
        // The label is drawn bold in the current face and size.
        graphics.setFont(Font.getFont(currentFont.getFace(), Font.STYLE_BOLD, currentFont.getSize()));
        graphics.drawString(this.label, 0, 0, Graphics.TOP | Graphics.LEFT);

        graphics.setColor(this.checked);
        // With width 160 and boxSize 10, boxX is 153, so the 5x5 fill starts at 155 and the shadow
        // lines end at 161.
        int boxX = this.width - boxSize + 3;
        graphics.fillRect(boxX + 2, 0 + 2, boxSize - 5, boxSize - 5);

        graphics.setColor(11184810); // 0xAAAAAA - gray for shadow/border
        graphics.drawLine(boxX + boxSize - 2, 0 + boxSize - 2, boxX + 3, 0 + boxSize - 2);
        graphics.drawLine(boxX + boxSize - 2, 0 + boxSize - 2, boxX + boxSize - 2, 3);
    }

    public final int getMinContentWidth() {
        return this.width;
    }

    public final int getMinContentHeight() {
        return boxSize;
    }

    public final int getPrefContentWidth(int requestedWidth) {
        return this.width;
    }

    /**
     * The preferred height is the larger of the default font height and the box size, so neither
     * the label nor the box is clipped.
     */
    public final int getPrefContentHeight(int requestedHeight) {
        int fontHeight = Font.getDefaultFont().getHeight();
        if (fontHeight > boxSize) {
            return fontHeight;
        }
        return boxSize;
    }
}
