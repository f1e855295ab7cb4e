package app.splash;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A simple splash screen that is displayed for three seconds or until
 * one of the dismiss keys is pressed.
 */
public class SplashScreen extends Canvas {

    private Display display;
    private Timer timer = new Timer();
    private String imageName;
    private Displayable nextScreen;
    private int imageIndex = 0;
    private boolean autoSwitch = true;
    private volatile boolean finished = false;
    private boolean blank = false;
    int keyCode;
	
	/**
	 * Field initialisers run before the constructor calls setFullScreenMode, so these sizes can
	 * differ from the full-screen canvas; paint reads fresh sizes.
	 */
	int width = this.getWidth();
    int height = this.getHeight();
	
	Image triangleImage;

    public SplashScreen(Display display, Displayable nextScreen) 
	{
        super.setFullScreenMode(true);//if the mode is true then the interface will be:no status bar & no softkey & no titles
		
		try
		{
			triangleImage = Image.createImage("/triangle.png");
		} 
		catch (IOException e) 
		{
			System.out.println(e.getMessage());
		}
		
        this.display = display;
        this.nextScreen = nextScreen;
        display.setCurrent(this);
    }

	protected void keyPressed(int keyCode) 
	{
		this.keyCode = keyCode;
		
		// device-specific key codes that close the splash screen
		if(keyCode == -4|| keyCode == -7)
		{
		    dismiss();
		}
  	}
	
	protected void pointerPressed(int x, int y) 
	{
	}

    protected void paint(Graphics g) 
	{
        if (blank) 
		{
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
            return;
        }

        switch (imageIndex) 
		{
            case 0:
                imageName = "Benq-start-picture.jpg";
                break;
            case 1:
                imageName = "CW-Logo.png";
                break;
			case 2:
                imageName = "Weather-Forecast.jpg";
                break;
        }

		Image image = null;
		
		try
		{
			image = Image.createImage("/" + imageName);
        }
		catch(IOException e)
		{
			System.out.println(e.getMessage());
		}
		int width = this.getWidth();
        int height = this.getHeight();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);        
		g.drawImage(image, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
        // Anchored at its top-left corner, so only a 10 by 10 pixel area at the bottom-right
        // corner is available for this image.
        g.drawImage(triangleImage, width - 10, height - 10, Graphics.TOP | Graphics.LEFT);
    }

    protected void showNotify() 
	{
        // Each time the canvas becomes visible before it is dismissed, dismiss is queued to run on
        // the timer's own thread 3000 ms later unless a dismiss key comes first. Dismiss cancels
        // the timer, so a later showing queues nothing.
        if (finished)
        {
            return;
        }
        timer.schedule(new TimerTask() 
		{
            public void run() 
			{
                dismiss();
            }
        }, 3000);
    }

    private void dismiss() 
	{
        // A key press and the timer can both reach here, so stopping the timer first keeps the
        // pending task from firing after a key-triggered dismiss.
        timer.cancel();
        finished = true;
        // Set before repaint so the next paint clears to white instead of redrawing the splash
        // image.
        blank = true;
        repaint();
        if (autoSwitch) 
		{
            display.setCurrent(nextScreen);
        }
	
    }

    /**
     * With auto switch off, dismiss still sets finished, and the caller must poll isFinished and
     * change screens itself.
     */
    public void disableAutoSwitch() {
        autoSwitch = false;
    }

    public boolean isFinished() {
        return finished;
    }
}
