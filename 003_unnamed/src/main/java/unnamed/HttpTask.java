package unnamed;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

/**
 * Base class for tasks that fetch a feed on their own thread, registered in ThreadRegistry.
 */
public abstract class HttpTask extends TaskBase implements Runnable {
  
  private static Logger log = Logger.shared(HttpTask.class);
  public Feed feed;
  public boolean finished = false;
  
  public HttpTask(Feed feed) {
    this.feed = feed;
  }
  
  public Object startThread() {
    try {
      Thread fetchThread = new Thread(this);
      // Registering before start means run() already counts as registered at its first check.
      ThreadRegistry.register(fetchThread);
      fetchThread.start();
      
      return fetchThread;
    } catch (Exception e) {
      return null;
    }
  }
  
  public HttpConnection openConnection(String url) {
    HttpConnection conn = null;
    try {
      Connection c = connect(url);
      
      // A null connection fires error 2 and any exception fires error 3; both return null.
      if (c == null) {
        fireEvent(new HttpErrorEvent(2));
        return null;
      } else {
        conn = (HttpConnection) c;
      }
      conn.setRequestMethod(HttpConnection.GET);
      return conn;
    }
    catch (Exception e) {
      closeConnection();
      fireEvent(new HttpErrorEvent(3));
      return null;
    }
  }
}
