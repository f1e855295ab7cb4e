package unnamed;

import java.io.InputStream;

/**
 * Fetches a feed over HTTP on its own thread and parses it; fires RefreshEvent when its parser
 * holds the entries, or an error event.
 */
public class FeedTask extends HttpTask {
  
  public FeedParser parser;
  
  private String url;
  
  public FeedTask(Feed feed) {
    super(null);
    this.url = feed.getUrl();
    this.parser = new FeedParser(feed);
  }
  
  public void run() {
    get(url);
  }
  
  public void read(InputStream in) throws Exception {
    parser.parse(in);
    if (ThreadRegistry.isRegistered(Thread.currentThread())) {
      fireEvent(new RefreshEvent());
    }
  }
}
