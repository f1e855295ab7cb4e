/*
 * Shows search results kept in the shared SearchResultsFolder and drives a search through a
 * SyndicFetcher. search pushes a wait screen and starts the fetcher. onEvent, called on the
 * fetcher's thread, pops that wait screen and then either appends each ResultEvent feed to both
 * the store and the list, or handles an error, cancel or finish by unregistering the worker. Rows
 * and store children are appended in the same order, so the commands use a row index directly as a
 * store child index.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class SearchResultsList extends List implements CommandListener, EventListener {
  
  private static Logger log = Logger.getLogger(SearchResultsList.class);
  private SearchRequest request;
  /**
   * Static and a singleton, so results outlive this list, and a new list with refresh false shows
   * the previous search.
   */
  private static SearchResultsFolder store = SearchResultsFolder.getInstance();
  private static Command backCommand = CommandFactory.create("back", Command.BACK, 10, ' ');
  private static Command openCommand = CommandFactory.create("open", Command.OK, 20, ' ');
  private static Command moveCommand = CommandFactory.create("move", Command.SCREEN, 30, ' ');
  private static Command sendCommand = CommandFactory.create("send.content", Command.SCREEN, 40, ' ');
  private SyndicFetcher searcher;
  private Object worker;
  
  public SearchResultsList(boolean refresh) {
    super(Strings.get("search.results"), List.IMPLICIT);
    CommandFactory.setTitleIcon(this, store.getIcon());
    this.setFitPolicy(List.TEXT_WRAP_ON);
    this.addCommand(backCommand);
    this.setCommandListener(this);
    
    // With refresh true, the store is emptied and the list starts empty with only back. The other
    // commands arrive with the first result.
    if (refresh == true) {
      store.clearResults();
    } else {
      if (store.getChildCount() > 0) {
        this.addCommand(openCommand);
        this.addCommand(moveCommand);
        this.addCommand(sendCommand);
      }
      populate();
    }
  }
  
  private void populate() {
    Enumeration results = store.getChildren();
    while (results.hasMoreElements()) {
      Feed item = (Feed) results.nextElement();
      this.append(item.getTitle(), item.getIcon());
    }
  }
  
  public void search(SearchRequest req) {
    this.request = req;
    WaitScreen waitScreen = new WaitScreen();
    waitScreen.setListener(this);
    Screens.push(waitScreen);
    searcher = new SyndicFetcher();
    searcher.addListener(this);
    worker = searcher.startFetch(request);
  }
  
  public void onEvent(EventEmitter source, Event e) {
    if (Screens.current() instanceof WaitScreen) {
      Screens.pop();
    }
    if (e instanceof ResultEvent) {
      ResultEvent resultEvent = (ResultEvent) e;
      Feed feed = resultEvent.getResult().getFeed();
      String title = feed.getTitle();
      store.addChild(feed);
      this.append(title, feed.getIcon());
      // addCommand has no further effect for a command already on the screen, so repeating it for
      // each result adds nothing new.
      this.addCommand(openCommand);
      this.addCommand(moveCommand);
      this.addCommand(sendCommand);
    } else if (e instanceof ErrorEvent) {
      ErrorListForm errorListForm = ErrorListForm.getInstance();
      errorListForm.enqueue((ErrorEvent) e);
      // Unregistering makes the fetcher stop firing further results. If rows are already listed,
      // the error form is pushed so back returns here; with none, it takes the top screen's place.
      ThreadRegistry.unregister(worker);
      if (this.size() > 0) {
        Screens.push(errorListForm);
      } else {
        Screens.replace(errorListForm);
      }
    } else if (e instanceof CancelEvent) {
      ThreadRegistry.unregister(worker);
      Screens.pop();
    } else if (e instanceof FinishedEvent) {
      ThreadRegistry.unregister(worker);
    }
  }
  
  public void commandAction(Command c, Displayable d) {
    if (c == backCommand) {
      Screens.pop();
    } else if (c == SELECT_COMMAND || c == openCommand) {
      // -1 means no row is selected, for example when the list is empty.
      if (this.getSelectedIndex() == -1) {
        return;
      }
      Item item = store.getChild(this.getSelectedIndex());
      if (item instanceof Feed) {
        EntryList entries = new EntryList(item.getTitle(), (Feed) item);
        entries.show(false);
      }
    } else if (c == moveCommand) {
      Item item = store.getChild(this.getSelectedIndex());
      if (item instanceof Feed) {
        openMoveScreen((Feed) item);
      }
    } else if (c == sendCommand) {
      Item item = store.getChild(this.getSelectedIndex());
      if (item instanceof Feed) {
        openSendScreen((Feed) item);
      }
    }
  }
  
  private void openMoveScreen(Feed feed) {
    Screens.push(new MoveDestinationScreen(ServiceLocator.feedStore().getRoot(), feed, Strings.get("move")));
  }
  
  private void openSendScreen(Feed feed) {
    Screens.push(new ShareOptionsList(Strings.get("send.content"), feed));
  }
}
