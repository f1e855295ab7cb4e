/*
 * Draws an animated loading screen: a filled background, a bordered frame, a localized wait
 * message, and one of three images at a horizontal position that moves one pixel on each paint.
 * The owner sets the colors, the strings and a frame index from 0 to 3, then calls repaint. Frame
 * 3 reuses the second image, so a 0–3 cycle shows images 1, 2, 3, 2. Each paint both draws the bar
 * and advances it, so the bar moves as fast as repaints arrive.
 */
package app.splash;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingCanvas extends Canvas {
    /**
     * Selects the image drawn by paint; values outside 0–3 draw the frame without any bar image.
     */
    private int frame = 0;
    private int borderColor = 0;
    private int backgroundColor = 0;
    /**
     * Left x of the bar image. It starts at 15 and is changed only by paint.
     */
    private int barX = 15;
    private boolean movingRight = true;
    private Strings strings;
    private Image image1 = null;
    private Image image2 = null;
    private Image image3 = null;

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    
    public void setStrings(Strings strings) {
    	this.strings = strings;
    }
    
    public void paint(Graphics g) {
    	int width = super.getWidth();
    	int height = super.getHeight();
    	
    	try {
    		// Images are loaded on the first paint and kept for every later paint of this canvas.
    		if(image1 == null) {
    			image1 = Image.createImage("/a1.png");
    		}
    		
    		if(image2 == null) {
    			image2 = Image.createImage("/a2.png");
    		}
    		
    		if(image3 == null) {
    			image3 = Image.createImage("/a3.png");
    		}
    	} catch(Exception exception) {}
    
    	int imageWidth = image1.getWidth();
    	
    	g.setColor(backgroundColor);
    	g.fillRect(0, 0, width, height);
    	
    	g.setColor(borderColor);
    	g.drawRect(10, 30, width - 20, 80);
    	
    	g.drawString(strings.get("loading_wait"), 60, 10, Graphics.TOP | Graphics.LEFT);

        switch (frame) {
			case 0:
				g.drawImage(image1, barX, 50, Graphics.TOP | Graphics.LEFT);
				break;
				
			case 1:
				g.drawImage(image2, barX, 50, Graphics.TOP | Graphics.LEFT);
				break;
				
			case 2:
				g.drawImage(image3, barX, 50, Graphics.TOP | Graphics.LEFT);
				break;
				
			case 3:
				g.drawImage(image2, barX, 50, Graphics.TOP | Graphics.LEFT);
				break;
		}
        
        // Bounce the bar between the left and right edges of the frame
        if(barX == width - 20 - imageWidth) {
        	movingRight = false;
        } else if(barX == 11) {
        	movingRight = true;
        }
        
        // The bar turns around only when barX exactly equals a limit. For example, with width 240
        // and a 40-pixel image the right limit is 240 - 20 - 40 = 180, so barX climbs 15, 16 …
        // 180, then falls back to 11 and climbs again.
        if(movingRight) {
        	barX++;
        } else {
        	barX--;
        }
    }
}
