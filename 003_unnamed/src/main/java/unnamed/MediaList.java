/*
 * Lists an item's audio and video enclosures and lets the user view details or play one. populate
 * skips other MIME types, so rows holds the enclosure behind each displayed row, and every command
 * looks the selection up there rather than in items. Back pops this screen, play pushes a player
 * screen and starts it, and select or info push a details form.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MediaList extends List implements CommandListener {
  private Enclosure[] items;
  /**
   * Maps row index to enclosure: for items [audio, image, video], rows is [audio, video], and row
   * 1 maps to items[2].
   */
  private Vector rows = new Vector();
  private Image audioIcon = ImageCache.getImage("/resources/audio.png");
  private Image videoIcon = ImageCache.getImage("/resources/video.png");
  private Image podcastIcon = ImageCache.getImage("/resources/podcast-item.png");
  private static Command backCommand = CommandFactory.create("back", Command.BACK, 10, ' ');
  private static Command infoCommand = CommandFactory.create("info", Command.SCREEN, 20, ' ');
  private static Command playCommand = CommandFactory.create("play", Command.SCREEN, 30, ' ');
  private ItemData parent;
  
  public MediaList(ItemData parent, Enclosure[] items) {
    super(parent.getTitle(), List.IMPLICIT);
    CommandFactory.setTitleIcon(this, podcastIcon);
    this.setFitPolicy(List.TEXT_WRAP_ON);
    this.parent = parent;
    this.items = items;
    this.addCommand(backCommand);
    this.addCommand(infoCommand);
    this.addCommand(playCommand);
    this.setCommandListener(this);
    populate();
  }
  
  /**
   * Only audio and video items get a row, so rows keeps the item of each row.
   */
  private void populate() {
    for (int i = 0; i < items.length; i++) {
      Enclosure item = items[i];
      // The row text is a file name built from the URL and MIME type, not the enclosure's title.
      String title = MediaFileUtil.buildFileName(item.getUrl(), item.getMimeType());
      String mimeType = item.getMimeType();
      
      if (mimeType.startsWith("audio")) {
        this.append(title, audioIcon);
        rows.addElement(item);
      } else if (mimeType.startsWith("video")) {
        this.append(title, videoIcon);
        rows.addElement(item);
      }
    }
  }
  
  public void commandAction(Command c, Displayable d) {
    if (c == backCommand) {
      Screens.pop();
    } else if (c == playCommand) {
      PlayerScreen player = new PlayerScreen(parent.getTitle(), (Enclosure) rows.elementAt(getSelectedIndex()));
      // The player is pushed before play is called, so it is already on display when playback
      // starts.
      Screens.push(player);
      player.play();
    } else if (c == SELECT_COMMAND || c == infoCommand) {
      int index = this.getSelectedIndex();
      Enclosure item = (Enclosure) rows.elementAt(index);
      Screens.push(new FileInfoForm(Strings.get("details"), item));
    }
  }
}
