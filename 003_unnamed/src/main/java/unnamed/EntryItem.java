package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An entry of a feed, as a row of the feed's entry list.
 */
public class EntryItem extends AbstractItem {
  
  private FeedItem entry;
  
  public EntryItem(Item feed, FeedItem entry) {
    super(feed);
    this.entry = entry;
  }
  
  public FeedItem getEntry() {
    return entry;
  }
  
  public String getTitle() {
    return entry.getTitle();
  }
  
  public Image getIcon() {
    return ImageCache.getImage("/resources/entry.png");
  }
}
