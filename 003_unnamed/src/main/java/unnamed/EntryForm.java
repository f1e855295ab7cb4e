/*
 * Shows one feed entry from its FeedItem: the title, the date, the content (or else the summary)
 * and the URL of each link. The commands offered depend on what the entry holds. Media pushes a
 * MediaList of the enclosures, image loads the first image enclosure, and share pushes the sharing
 * options.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Shows an entry: title, date, content (or summary) and links. From it the entry's media are
 * listed, its image viewed and the entry shared.
 */
public class EntryForm extends FeedInfoForm implements CommandListener {
  
  private static Command mediaCommand = CommandFactory.create("media", Command.SCREEN, 20, ' ');
  private static Command imageCommand = CommandFactory.create("image", Command.SCREEN, 30, ' ');
  private static Command shareCommand = CommandFactory.create("send.content", Command.SCREEN, 40, ' ');
  
  private EntryItem entry;
  
  /** The entry's first image enclosure, or null. */
  private Enclosure image;
  
  public EntryForm(EntryItem entry) {
    super(entry.getTitle());
    this.entry = entry;
    FeedItem item = entry.getEntry();
    appendTitle(item.getTitle());
    appendPublishDate(item.getDate());
    // Content wins over summary; when both are null, the not-available string is shown.
    String text = item.getContent() != null ? item.getContent() : item.getSummary();
    append(FormItems.createLabel(Strings.get("content") + ":"));
    append(FormItems.createText(text != null ? text : Strings.get("not.available")));
    append(FormItems.createLabel(Strings.get("links") + ":"));
    Link[] links = item.getLinks();
    for (int i = 0; i < links.length; i++) {
      append(FormItems.createText(links[i].getUrl()));
    }
    Enclosure[] enclosures = item.getEnclosures();
    // The loop stops at the first MIME type starting with "image". For enclosures audio/mpeg,
    // image/jpeg and image/png, image becomes the image/jpeg one.
    for (int i = 0; i < enclosures.length && image == null; i++) {
      if (enclosures[i].getMimeType().startsWith("image")) {
        image = enclosures[i];
      }
    }
    addCommand(backCommand);
    // Media appears only when hasMedia is true, and image only when an image enclosure was found,
    // which keeps image non-null whenever imageCommand can fire.
    if (item.hasMedia()) {
      addCommand(mediaCommand);
    }
    if (image != null) {
      addCommand(imageCommand);
    }
    addCommand(shareCommand);
    setCommandListener(this);
  }
  
  public void commandAction(Command c, Displayable d) {
    FeedItem item = entry.getEntry();
    if (c == backCommand) {
      Screens.pop();
    } else if (c == mediaCommand) {
      Screens.push(new MediaList(item, item.getEnclosures()));
    } else if (c == imageCommand) {
      // Nothing is pushed here; the canvas is only created and told to load.
      new ImageCanvas(image).loadImage();
    } else if (c == shareCommand) {
      Screens.push(new ShareOptionsList(Strings.get("send.content"), entry));
    }
  }
}
