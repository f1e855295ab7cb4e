package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Stack;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

/**
 * Imports the feeds of an OPML file (read from a file:/// or an http:// URL) into a folder of the
 * feed tree, through the feed service: an outline with an xmlUrl becomes a feed titled by its text
 * (or title), any other outline a folder that holds the outlines nested in it. A notice then tells
 * how many feeds were imported, or that the file could not be read.
 */
public class FeedImporter {
  
  private static Logger log = Logger.getLogger(FeedImporter.class);
  
  public void importFeeds(FolderNode target, String url) {
    Selection service = ServiceLocator.feedService();
    // The folder each open outline adds to; a feed outline repeats its parent's folder.
    Stack folders = new Stack();
    folders.push(target);
    int count = 0;
    String message;
    try {
      InputConnection source = (InputConnection) Connector.open(url, Connector.READ);
      InputStream in = source.openInputStream();
      try {
        XmlReader reader = new XmlReader(new InputStreamReader(in, "UTF-8"));
        for (int type = reader.next(); type != XmlReader.END_DOCUMENT; type = reader.next()) {
          if (type == XmlReader.TEXT || !"outline".equals(reader.getName())) {
            continue;
          }
          if (type == XmlReader.END_TAG) {
            folders.pop();
            continue;
          }
          Item folder = (Item) folders.peek();
          String title = reader.getAttribute("text");
          title = title != null ? title : reader.getAttribute("title");
          String feedUrl = reader.getAttribute("xmlUrl");
          if (feedUrl != null) {
            service.addFeed(folder, title, feedUrl);
            count++;
          } else {
            folder = service.addFolder(folder, title);
          }
          folders.push(folder);
        }
      } finally {
        in.close();
        source.close();
      }
      message = Strings.get("feeds.imported") + " " + count;
    } catch (IOException e) {
      log.error("Import failed: " + url, e);
      message = Strings.get("import.failed");
    }
    Screens.push(new NoticeScreen(message));
  }
}
