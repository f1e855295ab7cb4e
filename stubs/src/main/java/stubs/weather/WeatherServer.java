package stubs.weather;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.Streams;

/**
 * Stands in for the forecast server of the weather program (002_splash, its "client" setting
 * "server"). Answers from forecasts.txt and satellite/CODE.png beside this class:
 * <ul>
 * <li>GET /search?q=NAME: one line name|display name|code|satellite code per place whose name or
 * display name contains NAME (ignoring case); no lines when none does.</li>
 * <li>GET /forecast?code=CODE: date|MILLISECONDS (when this server started: it makes its forecast
 * run then), then the place's forecast lines from the data file; 404 for an unknown code.</li>
 * <li>GET /images/cw/satellite/CODE/mobile/CODE.png: the satellite map PNG of CODE, else 404.</li>
 * </ul>
 * Run alone with {@code java -cp stubs/target/classes stubs.weather.WeatherServer [port]} (8002 by
 * default); tests use {@link #start(int)} (0 picks a free port).
 */
public final class WeatherServer {
    private static final String SATELLITE = "/images/cw/satellite/";

    private final HttpServer server;
    private final long issued = System.currentTimeMillis();
    /** code to the place's location fields (code, name, display name, satellite code) */
    private final Map<String, String[]> places = new LinkedHashMap<>();
    /** code to the place's forecast lines */
    private final Map<String, List<String>> forecasts = new LinkedHashMap<>();

    private WeatherServer(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WeatherServer.class.getResourceAsStream("forecasts.txt"), StandardCharsets.UTF_8))) {
            List<String> lines = null;
            for (String line; (line = in.readLine()) != null;) {
                if (line.startsWith("location|")) {
                    String[] place = line.substring("location|".length()).split("\\|");
                    places.put(place[0], place);
                    lines = new ArrayList<>();
                    forecasts.put(place[0], lines);
                } else if (!line.startsWith("#") && !line.isEmpty() && lines != null) {
                    lines.add(line);
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static WeatherServer start(int port) throws IOException {
        return new WeatherServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String value = query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
        byte[] body = null;
        String type = "text/plain; charset=utf-8";

        if (path.equals("/search")) {
            StringBuilder hits = new StringBuilder();
            String wanted = value.toLowerCase();
            for (String[] place : places.values()) {
                if (place[1].toLowerCase().contains(wanted) || place[2].toLowerCase().contains(wanted)) {
                    hits.append(place[1]).append('|').append(place[2]).append('|').append(place[0])
                            .append('|').append(place[3]).append('\n');
                }
            }
            body = hits.toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/forecast") && forecasts.containsKey(value)) {
            body = ("date|" + issued + "\n" + String.join("\n", forecasts.get(value)) + "\n")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith(SATELLITE)) {
            String[] parts = path.substring(SATELLITE.length()).split("/");
            if (parts.length == 3 && parts[1].equals("mobile") && parts[2].equals(parts[0] + ".png")) {
                body = resource("satellite/" + parts[0] + ".png");
                type = "image/png";
            }
        }

        // one request a connection: the phone's HTTP client never reuses one the server has closed
        exchange.getResponseHeaders().set("Connection", "close");
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] resource(String name) throws IOException {
        return Streams.readAll(WeatherServer.class.getResourceAsStream(name));
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8002);
        System.out.println("weather stand-in on http://127.0.0.1:" + server.port() + "/");
    }
}
