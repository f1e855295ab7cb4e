package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Home menu row that writes the feed tree as an OPML file, feeds.opml in the first root of the
 * phone's file system (JSR-75), replacing an older one: a folder becomes an outline holding the
 * outlines of its children, a feed an outline with its title and xmlUrl. A notice tells where the
 * file went, or that it could not be written.
 */
public class ExportFeedsItem extends MenuItem {
  
  private static Logger log = Logger.getLogger(ExportFeedsItem.class);
  
  public ExportFeedsItem() {
    super(Strings.get("export.feeds"), ImageCache.getImage("/resources/export.png"));
  }
  
  public void activate() {
    String url = "file:///" + RootChangeListener.getInstance().getRoots().nextElement() + "feeds.opml";
    StringBuffer opml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"1.0\"><head><title>");
    opml.append(XmlRpcEncoder.escape(Labels.title)).append("</title></head><body>\n");
    appendOutlines(opml, ServiceLocator.feedStore().getRoot());
    opml.append("</body></opml>\n");
    String message;
    try {
      FileConnection file = (FileConnection) Connector.open(url, Connector.READ_WRITE);
      if (file.exists()) {
        file.truncate(0);
      } else {
        file.create();
      }
      OutputStream out = file.openOutputStream();
      out.write(opml.toString().getBytes("UTF-8"));
      out.close();
      file.close();
      message = Strings.get("feeds.exported") + " " + url;
    } catch (IOException e) {
      log.error("Export failed: " + url, e);
      message = Strings.get("export.failed");
    }
    // Replaces the top screen rather than pushing, so the menu leaves history.
    Screens.replace(new NoticeScreen(message));
  }
  
  private void appendOutlines(StringBuffer opml, Item folder) {
    for (Enumeration e = folder.getChildren(); e.hasMoreElements();) {
      Item child = (Item) e.nextElement();
      if (child instanceof Feed) {
        opml.append("<outline text=\"").append(XmlRpcEncoder.escape(child.getTitle()))
            .append("\" type=\"rss\" xmlUrl=\"").append(XmlRpcEncoder.escape(((Feed) child).getUrl())).append("\"/>\n");
      } else if (child instanceof FolderNode) {
        opml.append("<outline text=\"").append(XmlRpcEncoder.escape(child.getTitle())).append("\">\n");
        appendOutlines(opml, child);
        opml.append("</outline>\n");
      }
    }
  }
}
