// Stand-in backend for the app and its shopping module: a small in-memory HTTP server (JDK httpserver + Gson)
// on a loopback port, started by the tests and by the start command.
package stubserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Store store = new Store();
    private final AppApi app = new AppApi(store);
    private final ShopApi shop = new ShopApi(store);
    private final OrderApi orders = new OrderApi(store);

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange x) throws IOException {
        int status = 200;
        Object out;
        try {
            Req r = new Req(x, baseUrl());
            synchronized (store) {
                out = app.route(r);
                if (out == null) out = shop.route(r);
                if (out == null) out = orders.route(r);
            }
            if (out == null) throw new Halt(404, "no such path: " + r.path);
        } catch (Halt h) {
            status = h.status;
            out = h.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = Store.obj("error", e.toString());
        }
        byte[] b = out instanceof byte[] ? (byte[]) out : Store.GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
        x.close();
    }
}
