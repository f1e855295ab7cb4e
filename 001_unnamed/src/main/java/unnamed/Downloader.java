package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Blocking HTTP GET for the catalogue clients, the feed parser, the extract service and the book
 * download. Redirects are followed here, since the connection does not follow them itself.
 * A failed fetch (no connection, a status other than 200, or a stop asked by the listener) gives
 * no content: fetchString returns "" and fetchBytes returns null.
 */
public final class Downloader {
    private static final int MAX_REDIRECTS = 5;
    private static Downloader instance = null;

    public Downloader() {
    }

    public static Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    /**
     * The body decoded as UTF-8, or "" on failure.
     */
    public final String fetchString(String url, FetchListener listener) {
        byte[] data = fetchBytes(url, listener);
        if (data == null) {
            return "";
        }
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    /**
     * The body, or null on failure. The listener sees onStart with the announced length, then
     * onProgress with the bytes read so far after each block.
     */
    public final byte[] fetchBytes(String url, FetchListener listener) {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = open(url);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            int total = (int) connection.getLength();
            if (listener != null) {
                listener.onStart(total);
            }
            in = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream(total > 0 ? total : 1024);
            byte[] buffer = new byte[512];
            int read = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
                read += count;
                if (listener != null && !listener.onProgress(read)) {
                    listener.onCancel();
                    return null;
                }
            }
            if (listener != null) {
                listener.onFinish();
            }
            return body.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            close(in, connection);
        }
    }

    /**
     * The address the url finally leads to after redirects; the url itself when it cannot be
     * reached.
     */
    public final String resolveUrl(String url, FetchListener listener) {
        HttpConnection connection = null;
        try {
            connection = open(url);
            return connection.getURL();
        } catch (IOException e) {
            return url;
        } finally {
            close(null, connection);
        }
    }

    /**
     * Opens a GET and follows up to five redirects; the connection returned has its response.
     */
    private static HttpConnection open(String url) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        for (int i = 0; i < MAX_REDIRECTS; i++) {
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (status < 300 || status > 399 || location == null) {
                break;
            }
            connection.close();
            connection = (HttpConnection) Connector.open(location);
        }
        return connection;
    }

    private static void close(InputStream in, HttpConnection connection) {
        try {
            if (in != null) {
                in.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
    }
}
