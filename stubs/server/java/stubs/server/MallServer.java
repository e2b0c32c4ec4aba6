/*
 * Replacement for the mall backend (and, under path prefixes, for the partner services the app
 * talks to), for runs and tests on this machine: a small HTTP server on 127.0.0.1. Its data lives in
 * memory, seeded from stubs/server/data/*.json, and every answer is computed from that data and the
 * request (accounts, sessions by cookie, ...). It is not the real backend.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MallServer {

    public static final int PORT = 18080;
    /** Same value as the app's R.string.server_api_key. */
    public static final String API_KEY = "chave-api-desenvolvimento-local";
    public static final String COOKIE = "_mall_session";

    /** A request as the handlers see it. */
    public static final class Req {
        public String method;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, String> form = new LinkedHashMap<>();
        public String body = "";
        public byte[] raw = new byte[0];
        public Map<String, List<String>> headers;
        public Matcher match;
        /** The account of the session cookie, or null. */
        public JSONObject account;
        public String sessionId;

        public String param(String name) {
            if (form.containsKey(name)) return form.get(name);
            if (query.containsKey(name)) return query.get(name);
            try {
                JSONObject json = json();
                if (json != null && json.has(name) && !json.isNull(name)) return json.get(name).toString();
            } catch (JSONException ignored) {
            }
            return null;
        }

        public JSONObject json() {
            try {
                return body.trim().startsWith("{") ? new JSONObject(body) : null;
            } catch (JSONException e) {
                return null;
            }
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }
    }

    /** An answer: status, body and extra headers. */
    public static final class Res {
        public int status;
        public byte[] body;
        public String contentType = "application/json; charset=utf-8";
        public Map<String, String> headers = new LinkedHashMap<>();

        public Res(int status, String body) {
            this.status = status;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        public Res type(String contentType) {
            this.contentType = contentType;
            return this;
        }
    }

    public interface Handler {
        Res handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Everything the server keeps: the seeded data, then what requests add. */
    public final JSONObject data = new JSONObject();
    /** Every request seen, "METHOD path", for runs and tests to inspect. */
    public final List<String> log = new ArrayList<>();
    /** Where the seed data lives (and the placeholder picture). */
    public final Path dataDir;
    private HttpServer http;

    public MallServer() {
        this(Paths.get("stubs", "server", "data"));
    }

    public MallServer(Path dataDir) {
        this.dataDir = dataDir;
        try {
            if (Files.isDirectory(dataDir)) {
                try (java.util.stream.Stream<Path> files = Files.list(dataDir)) {
                    for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                        if (!file.toString().endsWith(".json")) continue;
                        JSONObject part = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                        for (java.util.Iterator<String> it = part.keys(); it.hasNext(); ) {
                            String key = it.next();
                            data.put(key, part.get(key));
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the data in " + dataDir, e);
        }
        CoreRoutes.register(this);
        // each area's routes: a class stubs.server.<Area>Routes with a static register(MallServer)
        for (String area : AREAS) {
            try {
                Class.forName("stubs.server." + area + "Routes").getDeclaredMethod("register", MallServer.class).invoke(null, this);
            } catch (ClassNotFoundException absent) {
                // that area has no routes (yet)
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area, e);
            }
        }
    }

    private static final String[] AREAS = {
            "Home", "Account", "Partner", "Store", "Content", "Coupon", "Loyalty", "Receipt", "Parking", "Wps", "Promo", "Push", "Scan"};

    public void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, regex, handler));
    }

    public MallServer start() throws IOException {
        return start(PORT);
    }

    public MallServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    // ---- sessions

    /** Opens a session for the account with this id and answers the Set-Cookie value. */
    public String openSession(String accountId) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sid = new StringBuilder();
        for (byte b : bytes) sid.append(String.format("%02x", b));
        sessions.put(sid.toString(), accountId);
        return COOKIE + "=" + sid + "; path=/; HttpOnly";
    }

    public void closeSession(String sessionId) {
        if (sessionId != null) sessions.remove(sessionId);
    }

    /** The accounts, kept under data.contas by id. */
    public JSONObject accounts() throws JSONException {
        if (!data.has("contas")) data.put("contas", new JSONObject());
        return data.getJSONObject("contas");
    }

    // ---- helpers for handlers

    public static Res json(int status, Object body) {
        return new Res(status, String.valueOf(body));
    }

    public static Res errors(int status, String... messages) throws JSONException {
        JSONArray list = new JSONArray();
        for (String m : messages) list.put(m);
        return json(status, new JSONObject().put("errors", list));
    }

    public JSONArray list(String key) throws JSONException {
        if (!data.has(key)) data.put(key, new JSONArray());
        return data.getJSONArray(key);
    }

    public static JSONObject findById(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (id != null && id.equals(item.optString("id"))) return item;
        }
        return null;
    }

    /** AES-256-CBC with the SHA-256 of the api key, no padding (spaces fill the last block), hex of ciphertext + IV. */
    public static String encrypt(String plain) throws Exception {
        byte[] text = plain.getBytes(StandardCharsets.UTF_8);
        int size = (text.length + 15) / 16 * 16;
        byte[] padded = new byte[size];
        java.util.Arrays.fill(padded, (byte) ' ');
        System.arraycopy(text, 0, padded, 0, text.length);
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(API_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] out = cipher.doFinal(padded);
        StringBuilder hex = new StringBuilder();
        for (byte b : out) hex.append(String.format("%02x", b));
        for (byte b : iv) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // ---- dispatch

    private void serve(HttpExchange exchange) throws IOException {
        Res res;
        try {
            Req req = read(exchange);
            synchronized (log) {
                log.add(req.method + " " + req.path);
            }
            res = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace();
            res = new Res(500, "{\"errors\":[\"" + e + "\"]}");
        }
        for (Map.Entry<String, String> h : res.headers.entrySet()) exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        exchange.getResponseHeaders().set("Content-Type", res.contentType);
        exchange.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(res.body);
        }
    }

    private Res dispatch(Req req) throws Exception {
        boolean pathKnown = false;
        synchronized (this) {
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(req.path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!route.method.equals(req.method)) continue;
                req.match = m;
                return route.handler.handle(req);
            }
        }
        System.err.println("replacement server: no route for " + req.method + " " + req.path);
        return pathKnown ? new Res(405, "{\"errors\":[\"method not allowed\"]}") : new Res(404, "{\"errors\":[\"not found\"]}");
    }

    private Req read(HttpExchange exchange) throws IOException, JSONException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        req.headers = exchange.getRequestHeaders();
        // a base url ending in "/" gives "//api/..." paths, which java.net.URI reads as an authority
        java.net.URI requestUri = exchange.getRequestURI();
        String uri = requestUri.getScheme() == null && requestUri.getRawAuthority() != null
                ? "//" + requestUri.getRawAuthority() + requestUri.getRawPath() : requestUri.getRawPath();
        req.path = uri.replaceAll("/{2,}", "/");
        parseQuery(requestUri.getRawQuery(), req.query);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            req.raw = buffer.toByteArray();
        }
        req.body = new String(req.raw, StandardCharsets.UTF_8);
        String contentType = req.header("Content-Type");
        if (!req.body.trim().startsWith("{") && (contentType == null || !contentType.startsWith("multipart"))) {
            parseQuery(req.body, req.form);
        }
        String cookie = req.header("Cookie");
        if (cookie != null) {
            Matcher m = Pattern.compile(COOKIE + "=([0-9a-f]+)").matcher(cookie);
            if (m.find()) {
                req.sessionId = m.group(1);
                String accountId = sessions.get(req.sessionId);
                if (accountId != null && accounts().has(accountId)) req.account = accounts().getJSONObject(accountId);
            }
        }
        return req;
    }

    static void parseQuery(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Starts the server on its fixed port and keeps it running. */
    public static void main(String[] args) throws Exception {
        new MallServer().start();
        System.out.println("replacement server on http://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }
}
