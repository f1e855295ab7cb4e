package app.splash;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpUtil {

    /**
     * GETs the URL and returns the whole answer as a stream held in memory, so the connection is
     * closed when this returns. An answer other than 200 OK throws an IOException.
     */
    public static InputStream openStream(String url) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(url);

        try {
            int status = connection.getResponseCode();

            if (status != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }

            InputStream in = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;

            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }

            in.close();
            return new ByteArrayInputStream(out.toByteArray());
        } finally {
            connection.close();
        }
    }
}
