package stubs.feeds;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.Streams;

/**
 * Stands in for the web servers of the feeds the feed reader opens: a plain static file server for
 * the files under stubs/feeds/ (rss.xml, an RSS 2.0 feed with an audio enclosure and images;
 * atom.xml, an Atom 1.0 feed; the media and images they link). The feeds name their files under
 * http://feeds.example/, which the server rewrites, when it serves an .xml file, to the address the
 * request was sent to (its Host header), so the links lead back to it. A user adds a feed by typing
 * its local URL, e.g. http://127.0.0.1:8081/rss.xml. A missing file gets 404.
 */
public class FeedServer {

    private static final String PLACEHOLDER = "http://feeds.example/";

    private final HttpServer server;

    private FeedServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one). */
    public static FeedServer start(int port) throws IOException {
        return new FeedServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        InputStream in = path.contains("..") ? null : FeedServer.class.getResourceAsStream("/stubs/feeds" + path);
        if (in == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = Streams.readAll(in);
        if (path.endsWith(".xml")) {
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            body = new String(body, StandardCharsets.UTF_8).replace(PLACEHOLDER, base)
                    .getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".xml") ? "text/xml; charset=utf-8"
                : path.endsWith(".wav") ? "audio/x-wav" : path.endsWith(".png") ? "image/png"
                : "application/octet-stream");
        ex.sendResponseHeaders(200, body.length);
        OutputStream o = ex.getResponseBody();
        o.write(body);
        o.close();
    }


    /** Argument: port. */
    public static void main(String[] args) throws IOException {
        FeedServer s = start(Integer.parseInt(args[0]));
        System.out.println("feeds on http://127.0.0.1:" + s.port() + "/ (rss.xml, atom.xml)");
    }
}
