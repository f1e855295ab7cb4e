package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A folder of the feed tree; it holds feeds and folders. Opening one lists its children in place.
 */
public class FolderNode extends ContainerNode {

    public FolderNode(Item parent, String title, Image icon) {
        super(parent, title);
        this.image = icon;
    }
}
