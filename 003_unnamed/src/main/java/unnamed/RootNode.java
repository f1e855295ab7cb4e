package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The top folder of the feed tree, the store's root (Navigator.getRoot). A fresh store builds it
 * with ItemHelper.createRoot.
 */
public class RootNode extends FolderNode {

    public RootNode(Item parent, String title, Image icon) {
        super(parent, title, icon);
    }
}
