package stubs.directory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the feed directory's XML-RPC service, the host the feed reader's SyndicFetcher
 * names (the program reaches this server through the JVM proxy setting
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). It answers the two calls of the directory:
 * FindFeeds(pattern) gives the ids of the entries whose name or description contains the pattern
 * (case-insensitive), GetFeedInfo(ids) gives one struct per known id (feedid, sitename, siteurl,
 * dataurl, description). Any other method gets an XML-RPC fault. A GET of a path ending in ".opml"
 * returns the whole directory as OPML: one outline per category, its feeds nested inside.
 * The data is directory.txt beside this class (tab-separated: id, category, name, site URL, feed
 * URL, description); a site or feed URL without a scheme is resolved against the feeds base URL
 * given at start (the local feeds stand-in), so hits can be opened on this machine.
 */
public class DirectoryServer {

    private final HttpServer server;
    private final List<String[]> entries = new ArrayList<String[]>();

    private DirectoryServer(int port, String feedsBase) throws IOException {
        InputStream in = DirectoryServer.class.getResourceAsStream("directory.txt");
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            String[] f = line.split("\t");
            if (f.length == 6) {
                for (int i = 3; i <= 4; i++) {
                    if (f[i].indexOf("://") < 0) {
                        f[i] = feedsBase + f[i];
                    }
                }
                entries.add(f);
            }
        }
        r.close();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one); feedsBase ends with '/'. */
    public static DirectoryServer start(int port, String feedsBase) throws IOException {
        return new DirectoryServer(port, feedsBase);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body;
        String type = "text/xml";
        try {
            if ("GET".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().endsWith(".opml")) {
                body = opml();
                type = "text/x-opml";
            } else {
                body = call(ex.getRequestBody());
            }
        } catch (Exception e) {
            body = fault(e.toString());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String call(InputStream request) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(request);
        String method = text(doc.getDocumentElement(), "methodName");
        method = method.substring(method.lastIndexOf('.') + 1);
        StringBuilder out = new StringBuilder("<array><data>");
        if ("FindFeeds".equals(method)) {
            String pattern = text(doc.getDocumentElement(), "value").toLowerCase(Locale.ROOT);
            for (String[] e : entries) {
                if ((e[2] + " " + e[5]).toLowerCase(Locale.ROOT).contains(pattern)) {
                    out.append("<value><int>").append(e[0]).append("</int></value>");
                }
            }
        } else if ("GetFeedInfo".equals(method)) {
            Map<String, String[]> byId = new LinkedHashMap<String, String[]>();
            for (String[] e : entries) {
                byId.put(e[0], e);
            }
            NodeList ids = doc.getElementsByTagName("data").item(0).getChildNodes();
            for (int i = 0; i < ids.getLength(); i++) {
                String[] e = byId.get(ids.item(i).getTextContent().trim());
                if (e != null) {
                    out.append("<value><struct>").append(member("feedid", "<int>" + e[0] + "</int>"))
                            .append(member("sitename", string(e[2]))).append(member("siteurl", string(e[3])))
                            .append(member("dataurl", string(e[4]))).append(member("description", string(e[5])))
                            .append("</struct></value>");
                }
            }
        } else {
            return fault("unknown method " + method);
        }
        out.append("</data></array>");
        return "<?xml version=\"1.0\"?><methodResponse><params><param><value>" + out
                + "</value></param></params></methodResponse>";
    }

    private String opml() {
        Map<String, StringBuilder> byCategory = new LinkedHashMap<String, StringBuilder>();
        for (String[] e : entries) {
            StringBuilder c = byCategory.get(e[1]);
            if (c == null) {
                c = new StringBuilder();
                byCategory.put(e[1], c);
            }
            c.append("<outline text=\"").append(escape(e[2])).append("\" type=\"rss\" xmlUrl=\"")
                    .append(escape(e[4])).append("\" htmlUrl=\"").append(escape(e[3])).append("\"/>\n");
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<opml version=\"1.0\"><head><title>Directory</title></head><body>\n");
        for (Map.Entry<String, StringBuilder> c : byCategory.entrySet()) {
            out.append("<outline text=\"").append(escape(c.getKey())).append("\">\n").append(c.getValue())
                    .append("</outline>\n");
        }
        return out.append("</body></opml>\n").toString();
    }

    private static String text(Element root, String tag) {
        return root.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    private static String member(String name, String value) {
        return "<member><name>" + name + "</name><value>" + value + "</value></member>";
    }

    private static String string(String s) {
        return "<string>" + escape(s) + "</string>";
    }

    private static String fault(String message) {
        return "<?xml version=\"1.0\"?><methodResponse><fault><value><struct>"
                + member("faultCode", "<int>1</int>") + member("faultString", string(message))
                + "</struct></value></fault></methodResponse>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** Arguments: port [feeds base URL, default http://127.0.0.1:8081/]. */
    public static void main(String[] args) throws IOException {
        DirectoryServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "http://127.0.0.1:8081/");
        System.out.println("feed directory on 127.0.0.1:" + s.port());
    }
}
