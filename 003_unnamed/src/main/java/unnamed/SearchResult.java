package unnamed;

import java.util.Hashtable;

/**
 * One hit of a feed directory search, made from a struct of the GetFeedInfo answer: its sitename
 * is the feed's title and its dataurl the feed's URL. The feed has no parent until it is moved into
 * a folder.
 */
public class SearchResult {
  
  private Feed feed;
  
  public SearchResult(Hashtable info) {
    feed = new Feed(null, (String) info.get("sitename"));
    feed.setUrl((String) info.get("dataurl"));
  }
  
  public Feed getFeed() {
    return feed;
  }
}
