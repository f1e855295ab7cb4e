/*
 * Fetches an enclosure's URL on a registered worker thread and writes the body to the file at
 * baseUrl plus fileName. run opens the connection, follows a temporary or permanent redirect once
 * and checks free space. saveResponse then creates the file, or, while paused, a .tmp copy that
 * replaces it, and copyStream moves the bytes. Unregistering the thread in ThreadRegistry cancels
 * the copy between chunks, and the partial file is deleted. run then fires any error, or SentEvent
 * once the file is written, followed by FinishedEvent, and unregisters its thread.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * Downloads an enclosure's URL into baseUrl + fileName, reporting progress, errors and completion as
 * events.
 */
public class DownloadTask extends HttpTask {
  
  private static Logger log = Logger.getLogger(DownloadTask.class);
  
  public int bufferSize = 16384;
  public int openMode = Connector.READ_WRITE;
  /**
   * While true, an existing file is replaced through a .tmp copy instead of raising
   * FileExistsEvent.
   */
  private boolean paused = false;
  private String baseUrl = null;
  private String fileName = null;
  /** Set once the file is written: only then is success (SentEvent) fired. */
  private boolean written = false;
  
  public DownloadTask(Enclosure enclosure, String baseUrl, String fileName) {
    super(enclosure);
    this.baseUrl = baseUrl;
    this.fileName = fileName;
  }
  
  public void run() {
    ErrorEvent err = null;
    // openConnection has already fired an error event, so only clean up, finish and leave.
    HttpConnection conn = openConnection(enclosure.getUrl());
    
    if (conn == null) {
      closeConnection();
      fireEvent(new FinishedEvent());
      ThreadRegistry.unregister(Thread.currentThread());
      return;
    }
    
    try {
      int status = conn.getResponseCode();
      if (status == HttpConnection.HTTP_OK) {
        long length = conn.getLength();
        // -1 means no length was sent, so the enclosure keeps its earlier length.
        if (length != -1) {
          enclosure.setLength(length);
        }
        // With an unknown length of -1, any free space above -1 passes. Too little space gives
        // ErrorItem 1 without reading the body.
        if (MediaFileUtil.availableSpace() > length) {
          saveResponse(conn);
        } else {
          closeConnection();
          err = new ErrorItem(1);
        }
      } else if (status == HttpConnection.HTTP_MOVED_TEMP || status == HttpConnection.HTTP_MOVED_PERM) {
        // Only one hop is followed: handleResponse saves a 200 and reports any other status
        // itself, so err stays null.
        HttpConnection redirected = openConnection(conn.getHeaderField("Location"));
        if (redirected != null) {
          handleResponse(redirected);
        } else {
          closeConnection();
        }
      } else if (conn.getResponseCode() == HttpConnection.HTTP_NOT_FOUND) {
        err = new HttpErrorEvent(5);
      } else {
        err = new HttpErrorEvent(3);
      }
    }
    catch (ConnectionNotFoundException e) {
      err = new HttpErrorEvent(4);
    }
    catch (IllegalStateException e) {
      err = new ErrorItem(2);
    }
    catch (Throwable e) {
      err = new ErrorItem(0);
    }
    finally {
      closeConnection();
    }
    // An error outranks success, and written is true only if the whole body was copied while the
    // thread stayed registered.
    if (err != null) {
      fireEvent(err);
    } else if (written) {
      fireEvent(new SentEvent());
    }
    fireEvent(new FinishedEvent());
    ThreadRegistry.unregister(Thread.currentThread());
  }
  
  private void handleResponse(HttpConnection conn) throws IOException {
    if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
      saveResponse(conn);
    } else {
      fireEvent(new HttpErrorEvent(3));
    }
  }
  
  private void saveResponse(InputConnection conn) throws IOException {
    FileHandle fc = null;
    FileHandle rc = null;
    String f = this.baseUrl + this.fileName;
    // Drops the first 8 characters of the full path; this name is used only in FileExistsEvent.
    String fileName = f.substring(8);
    try {
      fc = new FileHandle(f, openMode);
      if (!fc.exists()) {
        fc.create();
        copyStream(conn, fc);
        // Being unregistered during the copy means the download was cancelled: the partial file is
        // deleted and written stays false.
        if (!ThreadRegistry.isRegistered(Thread.currentThread())) {
          MediaFileUtil.deleteFile(fc);
        } else {
          written = true;
        }
        fc.close();
      } else {
        if (isPaused()) {
          // download into a temporary file and replace the existing one when done
          rc = new FileHandle(f + ".tmp", openMode);
          if (rc.exists()) {
            rc.delete();
          }
          rc.create();
          copyStream(conn, rc);
          if (!ThreadRegistry.isRegistered(Thread.currentThread())) {
            MediaFileUtil.deleteFile(rc);
          } else {
            // The old file is deleted only after the copy is complete, and the copy then takes the
            // bare fileName.
            MediaFileUtil.deleteFile(fc);
            rc.rename(this.fileName);
            written = true;
          }
        } else {
          fc.close();
          fireEvent(new FileExistsEvent(fileName));
        }
      }
    }
    catch (IOException e) {
      throw e;
    } finally {
      closeFile(rc);
      closeFile(fc);
    }
  }
  
  private void copyStream(InputConnection conn, FileHandle fc) throws IOException {
    input = conn.openInputStream();
    ProgressEvent progress = null;
    // With no known length, progress stays null and no ProgressEvent is fired.
    if (enclosure.getLength() != -1) {
      progress = new ProgressEvent(enclosure.getLength());
      fireEvent(progress);
    }
    output = fc.openOutputStream();
    int count = 0;
    byte buf[] = new byte[bufferSize];
    while ((count = input.read(buf, 0, buf.length)) != -1) {
      // stop copying once the thread has been unregistered
      if (ThreadRegistry.isRegistered(Thread.currentThread())) {
        output.write(buf, 0, count);
        if (progress != null && progress.advance(count)) {
          fireEvent(progress);
        }
      } else {
        break;
      }
    }
  }
  
  public boolean isPaused() {
    return paused;
  }
  
  public void setPaused(boolean paused) {
    this.paused = paused;
  }
}
