package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * Base of the file browser's nodes. The title is the node's name within its parent folder, and
 * getUrl the parent's URL followed by that name. Listing the children (done anew each time the
 * node is shown) reads the folder at getUrl: an UpNode first, then one node per entry in the order
 * the file system gives them: a FileLink for a folder, an OpmlItem for a ".opml" file, a FileNode
 * for any other file. getChild answers from that listing, so rows and children match.
 */
public class FileBrowserNode extends AbstractItem {
  
  private static Logger log = Logger.getLogger(FileBrowserNode.class);
  protected Image image;
  private String name;
  protected Vector children = new Vector();
  
  public FileBrowserNode(Item parent, String name) {
    super(parent);
    this.name = name;
  }
  
  public String getTitle() {
    return name;
  }
  
  public Image getIcon() {
    return image;
  }
  
  public String getUrl() {
    return ((FileBrowserNode) parent).getUrl() + name;
  }
  
  public Enumeration getChildren() {
    children = list();
    return children.elements();
  }
  
  public Item getChild(int index) {
    return (Item) children.elementAt(index);
  }
  
  protected Vector list() {
    Vector entries = new Vector();
    entries.addElement(new UpNode(this));
    try {
      FileConnection folder = (FileConnection) Connector.open(getUrl(), Connector.READ);
      for (Enumeration e = folder.list(); e.hasMoreElements();) {
        String entry = (String) e.nextElement();
        if (entry.endsWith("/")) {
          // FileLink's URL is file:/// and its name, so a folder's name is its whole path.
          entries.addElement(new FileLink(this, getUrl().substring(8) + entry));
        } else if (entry.toLowerCase().endsWith(".opml")) {
          entries.addElement(new OpmlItem(this, entry));
        } else {
          entries.addElement(new FileNode(this, entry));
        }
      }
      folder.close();
    } catch (IOException e) {
      log.error("Folder not listed: " + getUrl(), e);
    }
    return entries;
  }
}
