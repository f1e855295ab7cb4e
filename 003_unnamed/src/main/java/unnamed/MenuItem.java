package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A row of the home menu: label and icon, and what selecting it does.
 */
public abstract class MenuItem {

    public String label;

    public Image icon;

    public MenuItem(String label, Image icon) {
        this.label = label;
        this.icon = icon;
    }

    public abstract void activate();
}
