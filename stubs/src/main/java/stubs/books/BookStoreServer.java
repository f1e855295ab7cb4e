/*
 * handle joins the request's host (taken from the absolute URI, or else from the Host header) with
 * the raw path, then picks a builder by exact match or by prefix. Each builder reads and splits
 * its data file again on every request, through table and resource. The catalogue replies write
 * some values as constants rather than reading them from the data, such as the price $0.00 and the
 * language en. The context lambda closes every exchange after handle returns or throws.
 */
package stubs.books;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Streams;

/**
 * Stands in for the web services the e-book viewer (001_unnamed) names: the e-book store
 * (books.example: genres, search, details, demo downloads and the book files), its cover service
 * (images.example), the e-news channel directory with the RSS and Atom feeds it lists
 * (www.enews.example) and the page text extractor (www.extract.example).
 *
 * The viewer reaches it through the JVM proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=PORT), so requests arrive with absolute URIs and the server routes them by host
 * and path. Everything is answered from the small data files in resources stubs/books/: books.txt,
 * genres.txt, channels.txt, enews-genres.txt and files/ (covers, book files, feeds, article pages).
 * The XML has the shapes the viewer's XmlParser reads: one id="..." attribute alone in a tag, no
 * comments, no self-closing catalogue tags.
 */
public final class BookStoreServer {
    private static final String DATA = "/stubs/books/";

    private final HttpServer server;

    private BookStoreServer(HttpServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("book store stand-in on port " + port);
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static BookStoreServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final BookStoreServer stub = new BookStoreServer(http);
        http.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getRawPath();
        Map<String, String> query = query(uri.getRawQuery());
        String route = host + path;

        if (route.equals("books.example/webservices/ebooks/genres.asp")) {
            xml(exchange, bookGenres());
        } else if (route.equals("books.example/webservices/ebooks/search.asp")) {
            xml(exchange, searchBooks(query));
        } else if (route.equals("books.example/webservices/ebooks/Details.asp")) {
            xml(exchange, details(query.get("ID")));
        } else if (route.equals("books.example/webservices/download/demo.asp")) {
            xml(exchange, demo(query.get("BookID")));
        } else if (route.startsWith("books.example/f/")) {
            file(exchange, path.substring(3), "application/octet-stream");
        } else if (route.equals("images.example/prototypes/image.aspx")) {
            // u is the cover's address on books.example; its last segment names the file.
            String cover = query.get("u");
            file(exchange, cover == null ? "" : cover.substring(cover.lastIndexOf('/') + 1), "image/png");
        } else if (route.equals("www.enews.example/webservices/enews/genres.asp")) {
            xml(exchange, enewsGenres());
        } else if (route.equals("www.enews.example/webservices/enews/search.asp")) {
            xml(exchange, searchChannels(query));
        } else if (route.startsWith("www.enews.example/feeds/")) {
            file(exchange, path.substring(7), "text/xml; charset=UTF-8");
        } else if (route.startsWith("www.enews.example/articles/")) {
            file(exchange, path.substring(10), "text/html; charset=UTF-8");
        } else if (route.equals("www.extract.example/prototypes/extract.aspx") && query.containsKey("o")) {
            extract(exchange, query.get("u"));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- the e-book store ----

    private String bookGenres() throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><Genres>");
        for (String[] genre : table("genres.txt")) {
            xml.append("<Item id=\"").append(genre[0]).append("\">").append(escape(genre[1])).append("</Item>");
        }
        return xml.append("</Genres>").toString();
    }

    /** Action picks a list (Best, New, Free), GenreID a genre, Search words in name or author. */
    private String searchBooks(Map<String, String> query) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><Items>");
        for (String[] book : table("books.txt")) {
            if (matches(query, book[4], book[3], book[1] + " " + book[2])) {
                xml.append("<Item id=\"").append(book[0]).append("\"><Name>").append(escape(book[1]))
                        .append("</Name><Genre id=\"").append(book[3]).append("\">").append(genreName("genres.txt", book[3]))
                        .append("</Genre><Cover>/c/").append(book[5]).append("</Cover><Author>").append(escape(book[2]))
                        .append("</Author><FormattedSitePrice>$0.00</FormattedSitePrice></Item>");
            }
        }
        return xml.append("</Items>").toString();
    }

    private String details(String id) throws IOException {
        String[] book = book(id);
        if (book == null) {
            return "<?xml version=\"1.0\"?><Items></Items>";
        }
        return "<?xml version=\"1.0\"?><Item id=\"" + book[0] + "\"><Name>" + escape(book[1]) + "</Name><Author>"
                + escape(book[2]) + "</Author><Cover>/c/" + book[5] + "</Cover><Abstract>" + book[7] + "</Abstract></Item>";
    }

    /** A book with a demo file gets its link and size in KB; any other gets a Description. */
    private String demo(String id) throws IOException {
        String[] book = book(id);
        if (book == null || book[6].equals("-")) {
            return "<?xml version=\"1.0\"?><Download><Description>No demo of this book</Description></Download>";
        }
        int kb = (resource("files/" + book[6]).length + 1023) / 1024;
        return "<?xml version=\"1.0\"?><Download><DownloadLink>http://books.example/f/" + book[6]
                + "</DownloadLink><FileSize>" + kb + "</FileSize></Download>";
    }

    private String[] book(String id) throws IOException {
        for (String[] book : table("books.txt")) {
            if (book[0].equals(id)) {
                return book;
            }
        }
        return null;
    }

    private static String genreName(String file, String id) throws IOException {
        for (String[] genre : table(file)) {
            if (genre[0].equals(id)) {
                return escape(genre[1]);
            }
        }
        return "";
    }

    // ---- the e-news directory ----

    private String enewsGenres() throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><Genres>");
        for (String[] genre : table("enews-genres.txt")) {
            int count = 0;
            for (String[] channel : table("channels.txt")) {
                if (channel[1].equals(genre[0])) {
                    count++;
                }
            }
            xml.append("<Genre id=\"").append(genre[0]).append("\"><Name>").append(escape(genre[1]))
                    .append("</Name><Count>").append(count).append("</Count></Genre>");
        }
        return xml.append("</Genres>").toString();
    }

    private String searchChannels(Map<String, String> query) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><Items>");
        for (String[] channel : table("channels.txt")) {
            if (matches(query, channel[4], channel[1], channel[0])) {
                xml.append("<Item><Name>").append(escape(channel[0])).append("</Name><Genre id=\"").append(channel[1])
                        .append("\">").append(genreName("enews-genres.txt", channel[1])).append("</Genre><Contributor>").append(escape(channel[2]))
                        .append("</Contributor><NbDownload>").append(channel[3])
                        .append("</NbDownload><Language>en</Language><Url>http://www.enews.example/feeds/")
                        .append(channel[5]).append("</Url></Item>");
            }
        }
        return xml.append("</Items>").toString();
    }

    /** Every part given must match: the list, the genre, and each search word (any case). */
    private static boolean matches(Map<String, String> query, String lists, String genre, String text) {
        String action = query.get("Action");
        String genreId = query.get("GenreID");
        String search = query.get("Search");
        if (action != null && !("," + lists + ",").contains("," + action + ",")) {
            return false;
        }
        if (genreId != null && !genreId.equals(genre)) {
            return false;
        }
        if (search != null) {
            for (String word : search.toLowerCase().split("\\s+")) {
                if (!text.toLowerCase().contains(word)) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---- the page text extractor ----

    private static final Pattern PARAGRAPH = Pattern.compile("<p>(.*?)</p>", Pattern.DOTALL);

    /** The paragraphs of an article page this stand-in serves, as HTML; 404 for any other page. */
    private void extract(HttpExchange exchange, String url) throws IOException {
        String prefix = "http://www.enews.example/articles/";
        byte[] page = url != null && url.startsWith(prefix) ? resource("files/" + url.substring(prefix.length())) : null;
        if (page == null) {
            send(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder text = new StringBuilder();
        Matcher m = PARAGRAPH.matcher(new String(page, StandardCharsets.UTF_8));
        while (m.find()) {
            text.append("<p>").append(m.group(1).replaceAll("<[^>]*>", "").trim()).append("</p>");
        }
        send(exchange, 200, "text/html; charset=UTF-8", text.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- data and HTTP ----

    /** The rows of a data file, split at '|'; lines starting with '#' are comments. */
    private static List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : new String(resource(name), StandardCharsets.UTF_8).split("\n")) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                rows.add(line.trim().split("\\|"));
            }
        }
        return rows;
    }

    private static byte[] resource(String name) throws IOException {
        if (name.contains("..")) {
            return null;
        }
        return Streams.readAll(BookStoreServer.class.getResourceAsStream(DATA + name));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (raw == null) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && eq < pair.length() - 1) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void xml(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/xml; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange exchange, String name, String type) throws IOException {
        byte[] data = resource("files/" + name);
        if (data == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, data);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
