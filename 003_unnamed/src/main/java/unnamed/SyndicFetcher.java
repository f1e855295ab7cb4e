/*
 * Runs a feed search against an XML-RPC service in two POSTs on one registered worker thread.
 * startFetch stores the query and limit and starts run. run sends the encoded search, parses the
 * answer into a Vector, then requests details for at most limit of those entries and fires a
 * ResultEvent for each struct returned. Errors become HttpErrorEvent or ErrorItem events. Every
 * run ends with a FinishedEvent and unregisters its thread, and unregistering the worker elsewhere
 * stops further result events.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;

public class SyndicFetcher extends TaskBase implements Runnable {
  
  public Logger log = Logger.getLogger(SyndicFetcher.class);
  private String serviceUrl = "http://www.syndic8.com/xmlrpc.php";
  private String query;
  private int limit;
  private Vector feeds = new Vector();
  private Vector results = new Vector();
  private XmlRpcEncoder encoder;
  private XmlDecoder decoder;
  private Thread worker;
  
  /**
   * Returns the worker thread as the handle callers pass to ThreadRegistry.unregister to cancel,
   * or null if starting failed.
   */
  public Object startFetch(SearchRequest req) {
    try {
      this.query = req.getQuery();
      this.limit = req.getLimit();
      worker = new Thread(this);
      ThreadRegistry.register(worker);
      worker.start();
      
      return worker;
    } catch (Exception e) {
      return null;
    }
  }
  
  public void run() {
    encoder = new XmlRpcEncoder();
    String req = XmlRpcEncoder.encodeSearch(query);
    // The length passed is the byte count of req in UTF-8, as the writer below sends it.
    HttpConnection conn = openPost(serviceUrl, utf8Length(req));
    if (conn == null) {
      closeConnection();
    } else {
      try {
        output = conn.openDataOutputStream();
        OutputStreamWriter outputStream = new OutputStreamWriter(output, "UTF-8");
        outputStream.write(req);
        outputStream.close();
        input = conn.openDataInputStream();
        // The status is read only after the body is written and closed, since asking for it ends
        // the request phase of the HttpConnection.
        if (conn.getResponseCode() != conn.HTTP_OK) {
          fireEvent(new HttpErrorEvent(3));
        } else {
          Object result = parseResponse(input);
          // A non-Vector answer leaves feeds as it was, empty on a fresh fetcher, so the details
          // step is skipped.
          if (result instanceof Vector) {
            this.feeds = (Vector) result;
          } else {
            // Parse errors are only reported while the search is still registered.
            if (ThreadRegistry.isRegistered(worker)) {
              fireEvent(new ErrorItem(2));
            }
          }
          closeConnection();
          if (feeds.size() > 0) {
            int feedSize = feeds.size();
            // Caps the details request: 25 hits with a limit of 10 ask for 10 entries.
            int limit = feedSize > this.limit ? this.limit : feedSize;
            closeConnection();
            String infoReq = XmlRpcEncoder.encodeInfoRequest(limit, feeds);
            HttpConnection infoConn = openPost(serviceUrl, utf8Length(infoReq));
            if (infoConn != null) {
              output = infoConn.openDataOutputStream();
              OutputStreamWriter outputInfoStream = new OutputStreamWriter(output, "UTF-8");
              outputInfoStream.write(infoReq);
              outputInfoStream.close();
              input = infoConn.openDataInputStream();
              
              if (infoConn.getResponseCode() != conn.HTTP_OK) {
                fireEvent(new HttpErrorEvent(3));
              } else {
                Object infoResult = parseResponse(input);
                if (infoResult instanceof Vector) {
                  results = (Vector) infoResult;
                  // Each struct of the answer is one hit, told to the listeners while the search
                  // is still registered.
                  for (int i = 0; i < results.size() && ThreadRegistry.isRegistered(worker); i++) {
                    fireEvent(new ResultEvent(new SearchResult((Hashtable) results.elementAt(i))));
                  }
                } else {
                  if (ThreadRegistry.isRegistered(worker)) {
                    fireEvent(new ErrorItem(2));
                  }
                }
              }
            } else {
              closeConnection();
            }
          }
        }
      }
      catch (ConnectionNotFoundException e) {
        fireEvent(new HttpErrorEvent(4));
      }
      catch (IllegalStateException e) {
        fireEvent(new ErrorItem(2));
      }
      catch (Throwable e) {
        fireEvent(new ErrorItem(0));
      }
      finally {
        closeConnection();
      }
    }
    
    // Sent after success and after every error, so listeners can unregister the worker.
    fireEvent(new FinishedEvent());
    ThreadRegistry.unregister(Thread.currentThread());
  }
  
  /** The length of text in UTF-8, the encoding the requests are written in. */
  private static int utf8Length(String text) {
    try {
      return text.getBytes("UTF-8").length;
    } catch (UnsupportedEncodingException e) {
      // If UTF-8 is unsupported, the character count is used; for plain ASCII text the two counts
      // agree.
      return text.length();
    }
  }
  
  public Object parseResponse(InputStream inputStream) {
    decoder = new XmlDecoder(inputStream);
    // The decoder gets this task's listener list, the same listeners the task fires to.
    decoder.setListeners(listeners);
    return decoder.parse();
  }
}
