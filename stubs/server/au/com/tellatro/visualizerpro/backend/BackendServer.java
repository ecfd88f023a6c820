package au.com.tellatro.visualizerpro.backend;

import au.com.tellatro.visualizerpro.BuildConfig;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Backend stand-in: replaces the app's own server (its PHP API, database, mail and the eWAY payment
 * page), which is not reachable here. A small HTTP server (com.sun.net.httpserver) on the address of
 * BuildConfig.SERVER_URL, holding all state in memory (seed categories from categories.txt):
 * <ul>
 * <li>POST VisualizerAPI/api.php, form or multipart, dispatched on "action" (ApiActions);</li>
 * <li>GET VisualizerAPI/confirm and VisualizerAPI/reset: the links the mail stand-in (MailStandIn) keeps;</li>
 * <li>GET VisualizerAPI/visualisation/NAME and api/visualisation/NAME: avatars and category images;</li>
 * <li>GET MediaAPI/media/NAME: the goals' record and music files;</li>
 * <li>GET eway/examples/DirectPayment/payment_eway.php: the billing stand-in (PaymentPage), unpaid.</li>
 * </ul>
 * Tests call start() in-process; main() is the start command. Robolectric may load this class once
 * per sandbox: start() from another copy in the same JVM takes the port over (POST stand-in/handover),
 * and each copy keeps its own state, so a test must call start() before using the server.
 */
public final class BackendServer {

    private static final String JVM = ManagementFactory.getRuntimeMXBean().getName();
    private static BackendServer instance;

    private final URI base = URI.create(BuildConfig.SERVER_URL);
    private volatile HttpServer http;
    private ApiActions actions;
    private PaymentPage paymentPage = new PaymentPage();
    private final java.util.Set<String> failing = new java.util.HashSet<>();

    private BackendServer() throws IOException {
        actions = new ApiActions(BuildConfig.SERVER_URL);
    }

    /** Starts the server once (or takes the port back for this copy) and returns it. */
    public static synchronized BackendServer start() {
        try {
            if (instance == null) {
                instance = new BackendServer();
            }
            instance.listen();
            return instance;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend stand-in cannot start on " + BuildConfig.SERVER_URL, e);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("[backend stand-in] serving " + BuildConfig.SERVER_URL + " (Ctrl-C stops it)");
    }

    public int port() {
        return base.getPort();
    }

    /** Back to the seed state: no users, goals or mails, the default (unpaid) payment page. */
    public synchronized void reset() throws IOException {
        actions = new ApiActions(BuildConfig.SERVER_URL);
        paymentPage = new PaymentPage();
        failing.clear();
        MailStandIn.clear();
    }

    /** Answers this api.php action with a server error (500) until the next reset. */
    public synchronized void failAction(String action) {
        failing.add(action);
    }

    /** The payment page to serve; null restores the default one, which always answers unpaid. */
    public synchronized void setPaymentPage(PaymentPage page) {
        paymentPage = page == null ? new PaymentPage() : page;
    }

    /** A user's record (user_id, full_name, email, user_type, avatar, phone), or null. */
    public synchronized Map<String, String> user(String email) {
        return actions.userSnapshot(email);
    }

    private void listen() throws IOException, InterruptedException {
        if (http != null) {
            return;
        }
        InetSocketAddress address = new InetSocketAddress(base.getHost(), base.getPort());
        for (int attempt = 0; ; attempt++) {
            try {
                http = HttpServer.create(address, 0);
                break;
            } catch (BindException e) {
                if (attempt == 0 && !handOver()) {
                    throw new BindException("port " + base.getPort() + " is taken by another process");
                } else if (attempt > 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Asks a copy of this class in the same JVM to let the port go; false if none answers. */
    private boolean handOver() {
        try {
            URL url = new URL(BuildConfig.SERVER_URL + "stand-in/handover?jvm=" + URLEncoder.encode(JVM, "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Connection", "close");
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        HttpServer handedOver = null;
        try {
            Request r = Request.read(exchange);
            String path = r.path.startsWith(base.getPath()) ? r.path.substring(base.getPath().length()) : r.path;
            synchronized (this) {
                if (path.equals("stand-in/handover") && JVM.equals(r.get("jvm")) && http != null) {
                    handedOver = http;
                    http = null;
                    send(exchange, 200, "text/plain", new byte[0]);
                } else {
                    route(exchange, r, path);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
            if (handedOver != null) {
                handedOver.stop(0);
            }
        }
    }

    private void route(HttpExchange exchange, Request r, String path) throws IOException {
        if (path.equals("VisualizerAPI/api.php") && r.method.equals("POST") && failing.contains(r.get("action"))) {
            send(exchange, 500, "text/plain", "Server error".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("VisualizerAPI/api.php") && r.method.equals("POST")) {
            Map<String, Object> reply = actions.dispatch(r);
            int code = reply == null ? 400 : 200;
            if (reply == null) {
                reply = Collections.<String, Object>singletonMap("message", "Unknown action " + r.get("action"));
            }
            send(exchange, code, "application/json; charset=utf-8",
                    new GsonBuilder().disableHtmlEscaping().create().toJson(reply).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("VisualizerAPI/confirm")) {
            sendHtml(exchange, actions.confirmPage(r));
        } else if (path.equals("VisualizerAPI/reset")) {
            sendHtml(exchange, actions.resetPage(r));
        } else if (path.equals("eway/examples/DirectPayment/payment_eway.php")) {
            sendHtml(exchange, paymentPage.html(r.get("UpgradeTo")));
        } else if (path.startsWith("VisualizerAPI/visualisation/") || path.startsWith("api/visualisation/")) {
            sendFile(exchange, actions.image(path.substring(path.lastIndexOf('/') + 1)), path);
        } else if (path.startsWith("MediaAPI/media/")) {
            sendFile(exchange, actions.media.get(path.substring(path.lastIndexOf('/') + 1)), path);
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendHtml(HttpExchange exchange, String html) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange exchange, byte[] bytes, String name) throws IOException {
        if (bytes == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name.toLowerCase());
        send(exchange, 200, type != null ? type : name.endsWith(".3gp") ? "audio/3gpp" : "application/octet-stream", bytes);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A 48x48 PNG: a disc in a darker shade of the colour on a transparent ground. */
    static byte[] placeholderPng(int rgb) {
        int size = 48;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            pixels.write(0);
            for (int x = 0; x < size; x++) {
                double dx = x - size / 2.0 + 0.5, dy = y - size / 2.0 + 0.5;
                boolean inside = dx * dx + dy * dy <= (size / 2.0 - 2) * (size / 2.0 - 2);
                pixels.write((rgb >> 16 & 0xff) * 7 / 10);
                pixels.write((rgb >> 8 & 0xff) * 7 / 10);
                pixels.write((rgb & 0xff) * 7 / 10);
                pixels.write(inside ? 255 : 0);
            }
        }
        try {
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(idat)) {
                deflater.write(pixels.toByteArray());
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 6, 0, 0, 0}).array());
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(typeBytes);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
