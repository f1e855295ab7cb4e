package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.ralvavex.j2me.gui.MainMidlet;

/**
 * The start-up screen: the program's name and a bar showing how far start-up has come.
 */
public final class SplashCanvas extends Canvas {
    /** Percent, 0 to 100. */
    private int progress = 0;

    public final void setProgress(int percent) {
        progress = percent;
        repaint();
    }

    protected final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);

        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(font);
        g.setColor(0x000000);
        g.drawString(MainMidlet.APP_NAME, w / 2, h / 2 - font.getHeight(), Graphics.HCENTER | Graphics.TOP);

        // The bar takes the middle two thirds of the width, below the name.
        int barWidth = w * 2 / 3;
        int x = (w - barWidth) / 2;
        int y = h / 2 + 4;
        g.drawRect(x, y, barWidth, 8);
        g.setColor(0xC1E7FF);
        g.fillRect(x + 1, y + 1, (barWidth - 1) * progress / 100, 7);
    }
}
