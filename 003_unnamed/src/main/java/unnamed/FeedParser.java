/*
 * Reads the XML events once, keeping the names of the open elements in path and gathering text
 * until the next tag. A start tag of item or entry opens a FeedItem with fresh link and category
 * lists. Nested start tags add enclosures, Atom links and categories from their attributes. At
 * each end tag the gathered text is routed by the enclosing element: to readEntryField inside an
 * entry, into person inside an author, or to the feed image outside any entry. An entry's end tag
 * turns its lists into arrays and appends the entry to items.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads an RSS 2.0 or Atom 1.0 document into FeedItems (title, link, author, guid, source, date,
 * summary, content, links with their enclosures, categories) and finds the feed's image.
 */
public class FeedParser {
  
  private Feed feed;
  private Vector items = new Vector();
  private Link image;
  
  public FeedParser(Feed feed) {
    this.feed = feed;
  }
  
  /** The entries read, as FeedItems in document order. */
  public Vector getItems() {
    return items;
  }
  
  /** The feed's image (RSS image/url, Atom logo or icon), or null. */
  public Link getImage() {
    return image;
  }
  
  public void parse(InputStream in) throws IOException {
    XmlReader xml = new XmlReader(new InputStreamReader(in, "UTF-8"));
    Vector path = new Vector();
    StringBuffer text = new StringBuffer();
    FeedItem item = null;
    Vector links = null;
    Vector categories = null;
    // Name, email and uri of an Atom author, filled by the author's child end tags and read when
    // the author end tag reaches readEntryField.
    String[] person = new String[3];
    for (int e = xml.next(); e != XmlReader.END_DOCUMENT; e = xml.next()) {
      String tag = xml.getName();
      if (e == XmlReader.TEXT) {
        text.append(xml.getText());
        continue;
      }
      if (e == XmlReader.START_TAG) {
        // Text is cleared at every start and end tag, so at an end tag it holds only what followed
        // the last tag. For a leaf element, that is its whole content.
        text.setLength(0);
        path.addElement(tag);
        if (tag.equals("item") || tag.equals("entry")) {
          item = new FeedItem(feed);
          links = new Vector();
          categories = new Vector();
        } else if (item != null && tag.equals("enclosure")) {
          links.addElement(new Enclosure(xml.getAttribute("url"), type(xml), length(xml)));
        } else if (item != null && tag.equals("link") && xml.getAttribute("href") != null) {
          // Atom: the relation defaults to alternate
          String rel = xml.getAttribute("rel") == null ? "alternate" : xml.getAttribute("rel");
          String href = xml.getAttribute("href");
          links.addElement(rel.equals("enclosure") ? new Enclosure(href, type(xml), length(xml))
              : new Link(rel, href, type(xml), length(xml)));
          if (rel.equals("alternate")) {
            item.setLink(href);
          }
        } else if (item != null && tag.equals("category") && xml.getAttribute("term") != null) {
          categories.addElement(new Category(xml.getAttribute("term")));
        }
        continue;
      }
      // The closing name is removed first, so parent is the element around the one just closed, or
      // empty at the document's top.
      path.removeElementAt(path.size() - 1);
      String parent = path.isEmpty() ? "" : (String) path.lastElement();
      String value = text.toString().trim();
      text.setLength(0);
      if (item != null && (tag.equals("item") || tag.equals("entry"))) {
        Link[] linkArray = new Link[links.size()];
        links.copyInto(linkArray);
        item.setLinks(linkArray);
        Category[] categoryArray = new Category[categories.size()];
        categories.copyInto(categoryArray);
        item.setCategories(categoryArray);
        items.addElement(item);
        item = null;
      } else if (item != null && (parent.equals("item") || parent.equals("entry"))) {
        readEntryField(item, tag, value, links, categories, person);
      } else if (item != null && parent.equals("author")) {
        // Looks the tag up in six-character slots: name 0, email 6, uri 12, giving index 0, 1 or
        // 2. Any other tag gives -1 or an offset inside a slot, such as "mail" at 7. Those fail
        // the % 6 test and are skipped.
        int i = "name  email uri   ".indexOf(tag);
        if (i % 6 == 0) {
          person[i / 6] = value;
        }
      } else if (item != null && parent.equals("source") && tag.equals("title")) {
        item.setSource(new ContentHolder(value));
      } else if (item == null && (tag.equals("url") && parent.equals("image")
          || (tag.equals("logo") || tag.equals("icon")) && parent.equals("feed"))) {
        // Outside entries, the last RSS image/url, Atom feed/logo or feed/icon seen becomes the
        // image.
        image = new Link("image", value, "image", -1);
      }
    }
  }
  
  private void readEntryField(FeedItem item, String tag, String value, Vector links,
      Vector categories, String[] person) {
    if (tag.equals("title")) {
      item.setTitle(value);
    } else if (tag.equals("link") && value.length() > 0) {
      // RSS: the link is the entry's web page
      item.setLink(value);
      // The RSS link is also kept as an alternate link with an empty type and length -1, so it is
      // listed like an Atom alternate.
      links.addElement(new Link("alternate", value, "", -1));
    } else if (tag.equals("description") || tag.equals("summary")) {
      item.setSummary(value);
    } else if (tag.equals("content:encoded") || tag.equals("content")) {
      item.setContent(value);
    } else if (tag.equals("guid") || tag.equals("id")) {
      item.setGuid(value);
    } else if (tag.equals("pubDate") || tag.equals("published") || tag.equals("dc:date")
        || tag.equals("updated") && item.getDate() == null) {
      item.setDate(value);
    } else if (tag.equals("author") || tag.equals("dc:creator")) {
      // Atom gives the author's parts, RSS the author's text
      if (person[0] != null || person[1] != null) {
        // Person is cleared so the next author starts empty. The author text becomes the name, or
        // the email when there is no name.
        item.setOwner(new AuthorInfo(person[0], person[1], person[2]));
        value = person[0] != null ? person[0] : person[1];
        person[0] = person[1] = person[2] = null;
      }
      item.setAuthor(value);
    } else if (tag.equals("source") && value.length() > 0) {
      item.setSource(new ContentHolder(value));
    } else if (tag.equals("category") && value.length() > 0) {
      categories.addElement(new Category(value));
    }
  }
  
  private static String type(XmlReader xml) {
    String type = xml.getAttribute("type");
    // A missing type attribute becomes an empty string rather than null.
    return type == null ? "" : type;
  }
  
  private static long length(XmlReader xml) {
    // A missing or non-numeric length gives -1, since Long.parseLong throws NumberFormatException
    // for null or bad text.
    try {
      return Long.parseLong(xml.getAttribute("length"));
    } catch (RuntimeException e) {
      return -1;
    }
  }
}
