// Part of the replacement gateway: a stand-in for the hospital's back end (see stubs/gateway/README.md).
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the hospital's gateway server (the doctor app's back end): an HTTPS server on
 * the gateway address (127.0.0.1 unless -Dgateway.ip) that answers the paths the app calls under /hlw_sysc/, plus /_stub/ paths that let
 * runs act as the patient and read the server's state. All state lives in {@link Store}, seeded
 * from a data file and changed by the calls.
 */
public final class Gateway {
    static final ObjectMapper JSON = new ObjectMapper();
    private static Gateway running;

    private final HttpsServer server;
    final Store store;
    private final Routes routes;

    private Gateway(HttpsServer server, Store store) {
        this.server = server;
        this.store = store;
        this.routes = new Routes(store);
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized Gateway start(int port) {
        if (running != null) {
            return running;
        }
        try {
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("gateway.keystore", "target/gateway/server.p12"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("gateway.ip", "127.0.0.1")), port), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(ctx));
            Store store = new Store(new File(System.getProperty("gateway.data", "stubs/gateway/data/seed.json")),
                    new File(System.getProperty("gateway.web", "src/main/web")));
            Gateway g = new Gateway(s, store);
            s.createContext("/", g::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "gateway");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            log("listening on https://" + System.getProperty("gateway.ip", "127.0.0.1") + ":" + port);
            running = g;
            return g;
        } catch (Exception e) {
            throw new IllegalStateException("gateway failed to start: " + e, e);
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        Thread.currentThread().join();
    }

    /** Back to the seeded state. */
    public synchronized void reset() {
        store.reset();
    }

    /** Port the server listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    static void log(String s) {
        System.out.println("[gateway] " + s);
    }

    private void handle(HttpExchange ex) {
        try {
            Req req = new Req(ex);
            Object result;
            synchronized (this) {
                result = dispatch(req);
            }
            send(ex, result);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, new Reply(500, "application/json;charset=UTF-8",
                        JSON.writeValueAsBytes(Store.envelope("500", "server error: " + t, null))));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Req req) throws Exception {
        String path = req.path;
        if (path.startsWith("/_stub/")) {
            return routes.stub(req, path.substring("/_stub/".length()));
        }
        if (!path.startsWith("/hlw_sysc/")) {
            return new Reply(404, "application/json;charset=UTF-8",
                    JSON.writeValueAsBytes(Store.envelope("404", "no such path: " + path, null)));
        }
        String p = path.substring("/hlw_sysc/".length());
        Routes.Auth auth = Routes.authOf(p);
        if (auth != Routes.Auth.NONE) {
            String problem = checkSignature(req, path, auth);
            if (problem != null) {
                log("401 " + p + ": " + problem);
                return new Reply(401, "application/json;charset=UTF-8",
                        JSON.writeValueAsBytes(Store.envelope("401", problem, null)));
            }
        }
        return routes.api(req, p);
    }

    /** Checks S-Signature as the app's sign interceptor computes it; returns a problem or null. */
    private String checkSignature(Req req, String path, Routes.Auth auth) {
        String sig = req.header("S-Signature");
        if (sig == null) {
            if (auth == Routes.Auth.OPTIONAL) return null;
            return "missing signature";
        }
        String[] seg = path.split("/");
        String expectedPath = "/" + seg[seg.length - 2] + "/" + seg[seg.length - 1];
        String pathHeader = req.header("Path");
        if (!expectedPath.equals(pathHeader)) return "bad Path header";
        String token = req.header("S-Token");
        if (token == null) token = "";
        String plain = String.format("Path=%s&S-App-ID=%s&S-Terminal-ID=%s&S-Timestamp=%s&S-Token=%s",
                pathHeader, nz(req.header("S-App-ID")), nz(req.header("S-Terminal-ID")), nz(req.header("S-Timestamp")), token);
        if (!Store.md5(plain).equals(sig)) return "bad signature";
        ObjectNode session = store.session(token);
        if (session != null) req.session = session;
        if (auth == Routes.Auth.TOKEN && session == null) return "token missing, invalid, expired or logged out";
        return null;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static void send(HttpExchange ex, Object result) throws Exception {
        Reply r = result instanceof Reply ? (Reply) result
                : new Reply(200, "application/json;charset=UTF-8", JSON.writeValueAsBytes(result));
        ex.getResponseHeaders().set("Content-Type", r.type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(r.status, -1);
            return;
        }
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body);
        }
    }

    /** A raw answer (status, content type, bytes). */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: path, query and body parameters, headers. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] raw;
        JsonNode body;
        ObjectNode session;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            this.query = Store.parseQuery(ex.getRequestURI().getRawQuery());
            this.raw = ex.getRequestBody().readAllBytes();
            String type = header("Content-Type");
            if (raw.length > 0 && (type == null || !type.startsWith("multipart/"))) {
                try {
                    body = JSON.readTree(raw);
                } catch (Exception e) {
                    body = null;
                }
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A parameter from the query, else from a JSON object body (text of the value). */
        String p(String... names) {
            for (String n : names) {
                String v = query.get(n);
                if (v != null) return v;
            }
            if (body != null && body.isObject()) {
                for (String n : names) {
                    JsonNode v = body.get(n);
                    if (v != null && !v.isNull()) return v.isValueNode() ? v.asText() : v.toString();
                }
            }
            return null;
        }

        String host() {
            String h = header("Host");
            return h == null ? "gateway.example" : h;
        }

        String doctorCode() {
            return session == null ? null : session.get("doctorCode").asText();
        }

        String terminalId() {
            String t = header("S-Terminal-ID");
            return t == null ? "" : t;
        }

        String remoteIp() {
            return ex.getRemoteAddress().getAddress().getHostAddress();
        }

        ArrayNode bodyArray() {
            return body != null && body.isArray() ? (ArrayNode) body : JSON.createArrayNode();
        }
    }
}
