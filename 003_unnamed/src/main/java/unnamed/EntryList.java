package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * A feed's entries, fetched over HTTP when shown. A feed that is not in the feed tree yet (a
 * search hit) can be subscribed to; a feed with an image can show it.
 */
public class EntryList extends List implements CommandListener, EventListener {
  
  private static Command backCommand = CommandFactory.create("back", Command.BACK, 10, ' ');
  private static Command subscribeCommand = CommandFactory.create("subscribe", Command.SCREEN, 20, ' ');
  private static Command imageCommand = CommandFactory.create("image", Command.SCREEN, 30, ' ');
  
  private Feed feed;
  private Vector entries = new Vector();
  private Link image;
  private Object pending;
  
  public EntryList(String title, Feed feed) {
    super(title, List.IMPLICIT);
    this.feed = feed;
    setFitPolicy(List.TEXT_WRAP_ON);
    addCommand(backCommand);
    // feeds of the tree sit in folders; search hits sit in the search results
    if (!(feed.getParent() instanceof FolderNode) || feed.getParent() instanceof SearchResultsFolder) {
      addCommand(subscribeCommand);
    }
    setCommandListener(this);
  }
  
  /**
   * Fetches the feed behind a wait screen, pushed or (replace) in place of the current screen; the
   * entry list then takes the wait screen's place.
   */
  public void show(boolean replace) {
    WaitScreen waitScreen = new WaitScreen();
    waitScreen.setListener(this);
    if (replace) {
      Screens.replace(waitScreen);
    } else {
      Screens.push(waitScreen);
    }
    FeedTask task = new FeedTask(feed);
    task.addListener(this);
    pending = task.start();
  }
  
  public void onEvent(EventEmitter source, Event e) {
    if (e instanceof RefreshEvent) {
      FeedParser parser = ((FeedTask) source).parser;
      for (int i = 0; i < parser.getItems().size(); i++) {
        EntryItem entry = new EntryItem(feed, (FeedItem) parser.getItems().elementAt(i));
        entries.addElement(entry);
        append(entry.getTitle(), entry.getIcon());
      }
      image = parser.getImage();
      if (image != null) {
        addCommand(imageCommand);
      }
      if (Screens.current() instanceof WaitScreen) {
        Screens.replace(this);
      }
    } else if (e instanceof ErrorEvent) {
      // a fetch cancelled before its error arrived reports nothing
      if (Screens.current() instanceof WaitScreen) {
        ErrorListForm errorForm = ErrorListForm.getInstance();
        errorForm.enqueue((ErrorEvent) e);
        Screens.replace(errorForm);
      }
    } else if (e instanceof CancelEvent) {
      ThreadRegistry.unregister(pending);
      Screens.pop();
    }
  }
  
  public void commandAction(Command c, Displayable d) {
    if (c == backCommand) {
      Screens.pop();
    } else if (c == SELECT_COMMAND && getSelectedIndex() != -1) {
      Screens.push(new EntryForm((EntryItem) entries.elementAt(getSelectedIndex())));
    } else if (c == imageCommand) {
      new ImageCanvas(image).loadImage();
    } else if (c == subscribeCommand) {
      subscribe();
    }
  }
  
  /** Adds the feed to the folder on display in the feed list, or else to the root. */
  private void subscribe() {
    Item folder = ServiceLocator.feedService().getSelected();
    if (!(folder instanceof FolderNode)) {
      folder = ServiceLocator.feedStore().getRoot();
    }
    if (ServiceLocator.feedService().addFeed(folder, feed.getTitle(), feed.getUrl()) != null) {
      removeCommand(subscribeCommand);
      Screens.push(new NoticeScreen(Strings.get("feed.succesfully.added")));
    } else {
      Screens.push(new NoticeScreen(Strings.get("unable.add.feed")));
    }
  }
}
