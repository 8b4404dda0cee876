/*
 * The stand-in for the app's backend (stubs/backend): a small HTTP server on 127.0.0.1 that
 * answers every /api/<Name> form POST of the app with a JSON array, worked out from the state in
 * Store, which is seeded from /seed.json on the class path.
 *
 * Alone: java backend.BackendServer (port from -Dbackend.port, default 8080; the payment
 * merchant id from -Dbackend.merchantId). In tests: BackendServer.start(0), port(), reset(), stop().
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static final String DEFAULT_MERCHANT_ID = "00000000-0000-0000-0000-000000000000";

    private final Gson gson = new Gson();
    private final Store store = new Store();
    private final HttpServer server;
    private final ExecutorService executor;

    private BackendServer(int port) throws IOException {
        store.load(seed());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a stand-in on 127.0.0.1 at this port (0: any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Puts all state back as the seed has it. */
    public void reset() {
        store.load(seed());
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(Integer.parseInt(System.getProperty("backend.port", "8080")));
        System.out.println("Stand-in for the app's backend listening on http://127.0.0.1:" + s.port() + "/api/");
        Thread.currentThread().join();
    }

    static String merchantId() {
        return System.getProperty("backend.merchantId", DEFAULT_MERCHANT_ID);
    }

    private static String seed() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the class path");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            List<?> rows = null;
            if (path.startsWith("/api/")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                rows = store.handle(path.substring("/api/".length()), new Form(body));
            }
            if (rows == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = gson.toJson(rows).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }
}
