// Stand-in for the app's backend and the Stripe API (local test server); see StubServer.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (/api/mobile/...), its media files (/files/...) and the Stripe
 * API (/v1/...): one HTTPS server on port 443 of the host named by the system property
 * "elvavia.server" (default "localhost"). It runs from the project directory: data and media come
 * from stubs/data/ (catalog.json), the certificate from target/stub.p12. Changes made by requests
 * stay in memory until reset().
 * <p>
 * Test account: e-mail "anne.martin@example.com", password "Elvavia2024".
 */
public final class StubServer {

    /**
     * Decides the answer to POST /v1/charges. The server's own handler, DECLINE, always refuses
     * the card; only a test may install another one.
     */
    public interface ChargeHandler {
        /** params holds amount, currency, customer and description. */
        Reply charge(Map<String, String> params);
    }

    /** An HTTP status with its JSON body. */
    public static final class Reply {
        public final int status;
        public final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    public static final ChargeHandler DECLINE = params -> StripeApi.error(402, "card_error", "card_declined",
            "Your card was declined.");

    /** Set back to DECLINE by reset(). */
    public static ChargeHandler chargeHandler = DECLINE;

    static final String DATA = "stubs/data/";
    private static final String KEYSTORE = "target/stub.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static HttpsServer server;

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            reset();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keyStore, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host()), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("Stub server failed to start on " + host() + ":443", e);
        }
    }

    /** Reloads the data file and forgets users, tokens, Stripe objects and the charge handler. */
    public static synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(DATA, "catalog.json")), StandardCharsets.UTF_8);
            @SuppressWarnings("unchecked")
            Map<String, Object> catalog = (Map<String, Object>) Json.parse(text);
            MobileApi.load(catalog);
            StripeApi.reset();
            chargeHandler = DECLINE;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server on " + base());
        Thread.currentThread().join();
    }

    static String host() {
        return System.getProperty("elvavia.server", "localhost");
    }

    /** "https://host/", the prefix of every absolute URL the server hands out. */
    static String base() {
        return "https://" + host() + "/";
    }

    static Reply json(int status, Object body) {
        return new Reply(status, Json.write(body));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/files/")) {
                files(ex, path.substring(7));
                return;
            }
            Map<String, String> params = params(ex);
            Reply reply = null;
            synchronized (StubServer.class) {
                if (path.startsWith("/api/mobile/")) {
                    reply = MobileApi.handle(method, path.substring(12), params,
                            ex.getRequestHeaders().getFirst("Authorization"));
                } else if (path.startsWith("/v1/")) {
                    reply = StripeApi.handle(method, path.substring(4), params);
                }
            }
            if (reply == null) reply = MobileApi.message(404, "Ressource introuvable");
            send(ex, reply.status, "application/json; charset=utf-8", reply.body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Query string and, for a form body, its fields; both are URL-decoded. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * videos/{lesson}.mp4 (one placeholder for every lesson), images/{name}.png and
     * certificates/{user}/{course}.pdf. Needs no Authorization. A Range header gets a 206.
     */
    private static void files(HttpExchange ex, String path) throws IOException {
        byte[] body = null;
        String type = null;
        String[] parts = path.split("/");
        if (parts.length == 2 && parts[0].equals("videos") && parts[1].endsWith(".mp4")) {
            body = Files.readAllBytes(Paths.get(DATA, "lesson.mp4"));
            type = "video/mp4";
        } else if (parts.length == 2 && parts[0].equals("images") && parts[1].matches("[\\w-]+\\.png")
                && Files.exists(Paths.get(DATA, parts[1]))) {
            body = Files.readAllBytes(Paths.get(DATA, parts[1]));
            type = "image/png";
        } else if (parts.length == 3 && parts[0].equals("certificates") && parts[2].endsWith(".pdf")) {
            synchronized (StubServer.class) {
                body = MobileApi.certificatePdf(parts[1], parts[2].substring(0, parts[2].length() - 4));
            }
            type = "application/pdf";
        }
        if (body == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, type, body);
            return;
        }
        String[] bounds = range.substring(6).split("-", 2);
        int length = body.length;
        int start;
        int end = length - 1;
        if (bounds[0].isEmpty()) {
            start = Math.max(0, length - Integer.parseInt(bounds[1].trim()));
        } else {
            start = Integer.parseInt(bounds[0].trim());
            if (!bounds[1].trim().isEmpty()) end = Math.min(end, Integer.parseInt(bounds[1].trim()));
        }
        if (start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        byte[] part = new byte[end - start + 1];
        System.arraycopy(body, start, part, 0, part.length);
        send(ex, 206, type, part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A one-page A4 PDF showing the lines in Helvetica. Text outside Latin-1 becomes '?'. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 60 760 Td 26 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
                    .append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >>"
                        + " /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A new insertion-ordered JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }
}
