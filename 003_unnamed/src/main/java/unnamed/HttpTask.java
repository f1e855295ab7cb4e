package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

/**
 * Base class for tasks that fetch a feed on their own thread, registered in ThreadRegistry.
 */
public abstract class HttpTask extends TaskBase implements Runnable {
  
  private static Logger log = Logger.getLogger(HttpTask.class);
  public Enclosure enclosure;
  public boolean finished = false;
  
  public HttpTask(Enclosure enclosure) {
    this.enclosure = enclosure;
  }
  
  public Object start() {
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
  
  /**
   * Runs on the task's thread: GETs url and hands a 200 response to read. Another status fires
   * HttpErrorEvent 5 (404) or 3, a failure while reading ErrorItem 2. Ends by closing the
   * connection and unregistering the thread.
   */
  public void get(String url) {
    try {
      HttpConnection conn = openConnection(url);
      if (conn != null) {
        int status = conn.getResponseCode();
        if (status == HttpConnection.HTTP_OK) {
          input = conn.openInputStream();
          read(input);
        } else {
          fireEvent(new HttpErrorEvent(status == HttpConnection.HTTP_NOT_FOUND ? 5 : 3));
        }
      }
    }
    catch (Exception e) {
      fireEvent(new ErrorItem(2));
    }
    finally {
      closeConnection();
      ThreadRegistry.unregister(Thread.currentThread());
    }
  }
  
  /** Reads the body of a 200 response to get; the tasks that use get override it. */
  public void read(InputStream in) throws Exception {
  }
}
