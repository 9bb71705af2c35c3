/*
 * Stand-in for the notes and forum web server that the app names (notes.example,
 * www.notes.example and forum.example). It keeps the notes it is sent in memory:
 *   POST /Tab/KinhPhat/CreateNote   form fields NoteAuthor, NoteContent -> {"Success":true|false}
 *   GET  /Tab/KinhPhat/ViewTopNotes                the newest notes, newest first
 *   GET  /Tab/KinhPhat/ViewAllNotes?fssk=0|1|2     every note, newest first, at font step fssk
 * It serves HTTPS on 127.0.0.1:443 with the self-signed key in notes.p12; the JVM reaches it
 * through the hosts file beside it (see pom.xml's surefire argLine).
 */
package notes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class NotesServer {
    private static final int TOP_NOTES = 5;
    private static HttpsServer server;
    /** Each note is {author, content}, oldest first. */
    private static final List<String[]> notes = new ArrayList<>();

    /** Starts the server unless this JVM already serves it. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/notes.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyServed) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/Tab/KinhPhat/CreateNote", NotesServer::createNote);
        server.createContext("/Tab/KinhPhat/ViewTopNotes", exchange -> page(exchange, TOP_NOTES, 0));
        server.createContext("/Tab/KinhPhat/ViewAllNotes", exchange -> page(exchange, Integer.MAX_VALUE, fontStep(exchange)));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void createNote(HttpExchange exchange) throws IOException {
        boolean stored = false;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String content = form.getOrDefault("NoteContent", "").trim();
            if (!content.isEmpty()) {
                synchronized (notes) {
                    notes.add(new String[]{form.getOrDefault("NoteAuthor", "").trim(), content});
                }
                stored = true;
            }
        }
        send(exchange, "application/json", "{\"Success\":" + stored + "}");
    }

    private static void page(HttpExchange exchange, int count, int fontStep) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Diễn Đàn</title></head>");
        html.append("<body style='font-size: ").append(new String[]{"1em", "1.5em", "2em"}[fontStep]).append(";'>");
        synchronized (notes) {
            if (notes.isEmpty()) html.append("<p>Chưa có bài viết.</p>");
            for (int i = notes.size() - 1; i >= 0 && notes.size() - i <= count; i--) {
                String author = notes.get(i)[0].isEmpty() ? "Ẩn danh" : notes.get(i)[0];
                html.append("<div class='note'><strong>").append(escape(author)).append("</strong><p>")
                        .append(escape(notes.get(i)[1])).append("</p></div>");
            }
        }
        send(exchange, "text/html; charset=UTF-8", html.append("</body></html>").toString());
    }

    private static int fontStep(HttpExchange exchange) {
        String fssk = parseForm(exchange.getRequestURI().getRawQuery()).getOrDefault("fssk", "0");
        return fssk.equals("1") ? 1 : fssk.equals("2") ? 2 : 0;
    }

    private static Map<String, String> parseForm(String data) {
        Map<String, String> form = new HashMap<>();
        if (data == null) return form;
        for (String pair : data.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
