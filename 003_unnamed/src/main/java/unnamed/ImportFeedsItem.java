package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Home menu row that imports feeds from an OPML file on the internet. It asks for the file's URL
 * (prefilled with url, or "http://" when url is null; a null icon is the import icon); Import closes the question and has
 * FeedImporter fetch and import the file on a worker thread into the selected folder.
 */
public class ImportFeedsItem extends MenuItem implements CommandListener, Runnable {
  
  private static Command cancelCommand = CommandFactory.create("cancel", Command.BACK, 10, ' ');
  private static Command importCommand = CommandFactory.create("import", Command.OK, 20, ' ');
  private String url;
  private TextBox urlBox;
  
  public ImportFeedsItem(String label, Image icon, String url) {
    super(label, icon == null ? ImageCache.getImage("/resources/import.png") : icon);
    this.url = url == null ? "http://" : url;
  }
  
  public void activate() {
    urlBox = new TextBox(label, url, 256, TextField.URL);
    urlBox.addCommand(cancelCommand);
    urlBox.addCommand(importCommand);
    urlBox.setCommandListener(this);
    // Replaces the top screen rather than pushing, so the menu leaves history.
    Screens.replace(urlBox);
  }
  
  public void commandAction(Command c, Displayable d) {
    Screens.pop();
    if (c == importCommand) {
      url = urlBox.getString();
      new Thread(this).start();
    }
  }
  
  public void run() {
    new FeedImporter().importFeeds((FolderNode) ServiceLocator.feedService().getSelected(), url);
  }
}
