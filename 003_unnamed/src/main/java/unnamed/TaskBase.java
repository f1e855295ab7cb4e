package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Base of the background tasks that talk HTTP (HttpTask and its downloads, SyndicFetcher). A task
 * keeps its current connection and streams in connection, input and output; closeConnection
 * closes all three, closeFile the output and a file.
 */
public abstract class TaskBase extends EventSource {

    public Connection connection;

    public InputStream input;

    public OutputStream output;

    public Connection connect(String url) throws IOException {
        connection = Connector.open(url);
        return connection;
    }

    /**
     * Opens a POST of contentLength bytes of text/xml to url; on failure fires HttpErrorEvent(3)
     * and returns null.
     */
    public HttpConnection openPost(String url, int contentLength) {
        try {
            HttpConnection conn = (HttpConnection) connect(url);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Type", "text/xml");
            conn.setRequestProperty("Content-Length", String.valueOf(contentLength));
            return conn;
        } catch (Exception e) {
            closeConnection();
            fireEvent(new HttpErrorEvent(3));
            return null;
        }
    }

    public void closeConnection() {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
        }
        input = null;
        closeOutput();
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
        connection = null;
    }

    private void closeOutput() {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
        }
        output = null;
    }

    /**
     * Closes the output stream written to the file, then the file; a null file is skipped.
     */
    public void closeFile(FileHandle file) {
        closeOutput();
        try {
            if (file != null) {
                file.close();
            }
        } catch (Exception e) {
        }
    }
}
