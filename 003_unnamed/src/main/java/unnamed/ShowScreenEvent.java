package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * Asks the listener to show the screen carried.
 */
public class ShowScreenEvent extends Event {

    private Displayable screen;

    public ShowScreenEvent(Displayable screen) {
        this.screen = screen;
    }

    public Displayable getScreen() {
        return screen;
    }
}
