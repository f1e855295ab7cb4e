/*
 * File node shown with an OPML icon and marked importable; each construction reloads the shared
 * static icon.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class OpmlItem extends FileNode implements ImportableNode {
  
  private static Image opmlIcon = ImageCache.getImage("/resources/opml.png");
  
  public OpmlItem(Item parent, String title) {
    super(parent, title);
    opmlIcon = ImageCache.getImage("/resources/opml.png");
  }
  
  public Image getIcon() {
    return opmlIcon;
  }
}
