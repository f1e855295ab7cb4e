package stubs.gateway;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.Streams;

/**
 * Stands in for the messaging gateway that the feed reader's MessageSender hands its mails and SMS
 * to (the phone has no mail API and the emulator no SMS API). The program finds it through the
 * setting message.gateway (a system property or the MIDlet suite attribute Message-Gateway), e.g.
 * http://127.0.0.1:PORT/. POST /mail carries "To:" and "Subject:" lines, a blank line and the body;
 * POST /sms carries a "To:" line, a blank line and the text. Each message with a recipient is
 * accepted (200) and appended to the out file as "MAIL" or "SMS" followed by the message and a
 * line "."; a message without a recipient or another path gets 400.
 */
public class GatewayServer {

    private final HttpServer server;
    private final File out;

    private GatewayServer(int port, File out) throws IOException {
        this.out = out;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one), appending messages to out. */
    public static GatewayServer start(int port, File out) throws IOException {
        return new GatewayServer(port, out);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String kind = path.endsWith("/mail") ? "MAIL" : path.endsWith("/sms") ? "SMS" : null;
        String message = new String(Streams.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        int status = 400;
        if (kind != null && "POST".equals(ex.getRequestMethod()) && message.matches("(?s)To: *\\S.*")) {
            synchronized (this) {
                FileOutputStream f = new FileOutputStream(out, true);
                f.write((kind + "\n" + message + "\n.\n").getBytes(StandardCharsets.UTF_8));
                f.close();
            }
            status = 200;
        }
        byte[] reply = (status == 200 ? "accepted\n" : "rejected\n").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, reply.length);
        OutputStream o = ex.getResponseBody();
        o.write(reply);
        o.close();
    }


    /** Arguments: port, file the messages are appended to. */
    public static void main(String[] args) throws IOException {
        GatewayServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("messaging gateway on 127.0.0.1:" + s.port() + ", messages to " + args[1]);
    }
}
