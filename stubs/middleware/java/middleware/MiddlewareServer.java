package middleware;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for two servers the app talks to and that can't be had here:
 * <ul>
 * <li>the IPTV middleware, https://mw.iptv-provider.example with its API under /wbs/ (port 443,
 * certificate server.p12, signed by the stand-in CA that the app trusts as
 * res/raw/lets_encrypt_x3_cross_signed);</li>
 * <li>its stream host, https://cdn.iptv-provider.example (the same port and certificate): a small
 * HLS playlist for each stream path that data.json names;</li>
 * <li>OpenWeatherMap's API 2.5, http://api.openweathermap.org/data/2.5/ (port 80).</li>
 * </ul>
 * Both listen on 127.0.0.1; a hosts file (-Djdk.net.hosts.file=build/hosts) points the names there.
 * Everything it answers is worked out from data.json (devices, accounts, codes, channels, VOD,
 * places) and from what earlier requests changed (bound devices, sessions, read announcements,
 * accepted terms, watched marks, statistics).
 */
public final class MiddlewareServer {

    public static final String HOST = "127.0.0.1";
    public static final String KEYSTORE_PASSWORD = "standin";
    private static final String SESSION_COOKIE = "JSESSIONID";
    private static final long MINUTE = 60000L;
    private static final long DAY = 24 * 60 * MINUTE;
    /** At most this many programmes per channel in one answer. */
    private static final int MAX_PROGRAMMES = 2000;
    private static final int POPULAR_COUNT = 10;
    private static final String[] SERVER_ONLY_FIELDS = {"categoryIds", "catchupDays", "streamPath", "trailerPath",
            "programmeMinutes", "titles", "userName", "password", "securityCode", "maxDevices", "toa", "announcements"};

    private static MiddlewareServer running;

    private final ObjectMapper json = new ObjectMapper();
    private final File dir;
    private final JsonNode data;
    private final Map<String, ObjectNode> devicesBySerial = new HashMap<>();
    private final Map<String, Long> linkCodes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<Long> acceptedToA = new HashSet<>();
    private final Map<Long, Integer> readAnnouncements = new HashMap<>();
    private final Map<Long, Set<Long>> watchedVod = new HashMap<>();
    private final Map<Long, Integer> vodViews = new HashMap<>();
    private final Map<Long, List<JsonNode>> statistics = new HashMap<>();
    private final Map<Long, String> themes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int debug503Calls;

    private HttpsServer middleware;
    private HttpServer weather;

    private static class Session {
        final String id;
        final long accountId;
        final ObjectNode device;
        /** The MAC address as the device sent it at login. */
        final String macAddress;
        final String remoteAddress;

        Session(String id, long accountId, ObjectNode device, String macAddress, String remoteAddress) {
            this.id = id;
            this.accountId = accountId;
            this.device = device;
            this.macAddress = macAddress;
            this.remoteAddress = remoteAddress;
        }
    }

    private static class Answer {
        final int status;
        final byte[] body;
        final String contentType;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    MiddlewareServer(File dir) throws IOException {
        this.dir = dir;
        data = json.readTree(new File(dir, "data.json"));
        for (JsonNode device : data.get("devices")) {
            devicesBySerial.put(device.get("serialNumber").asText().toUpperCase(), (ObjectNode) device.deepCopy());
        }
        Iterator<Map.Entry<String, JsonNode>> codes = data.get("linkCodes").fields();
        while (codes.hasNext()) {
            Map.Entry<String, JsonNode> code = codes.next();
            linkCodes.put(code.getKey(), code.getValue().asLong());
        }
    }

    /**
     * Starts both servers, unless they run already, from the data file as it stands: what an
     * earlier run changed (bound devices, sessions, ...) is gone. When another process holds the
     * ports (another test run), this waits up to ten minutes for them.
     */
    public static synchronized void start() throws Exception {
        if (running != null) {
            return;
        }
        MiddlewareServer state = new MiddlewareServer(new File(System.getProperty("middleware.dir", "stubs/middleware")));
        long deadline = System.currentTimeMillis() + 600000;
        while (true) {
            try {
                state.listen();
                break;
            } catch (BindException e) {
                state.close();
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        running = state;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    /**
     * Makes the running server report this API version, until it stops (the next start reads the
     * data file's again).
     */
    public static synchronized void setApiVersion(String version) {
        synchronized (running) {
            ((ObjectNode) running.data).put("apiVersion", version);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in middleware on https://mw.iptv-provider.example/wbs/, streams on "
                + "https://cdn.iptv-provider.example/ and weather on "
                + "http://api.openweathermap.org/data/2.5/ (" + HOST + ":443 and :80); Ctrl-C stops.");
        new CountDownLatch(1).await();
    }

    private void listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        // The JDK's own TLS, whatever provider a test environment puts first. Under Robolectric that
        // is Conscrypt, to which the JDK's TLS would turn for its curve work: Conscrypt can't
        // describe every curve (so the JDK lists them now, with Conscrypt aside) and has no X25519
        // of the JDK's kind (so the server offers NIST curves only).
        if (System.getProperty("jdk.tls.namedGroups") == null) {
            System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1");
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        Provider conscrypt = Security.getProvider("Conscrypt");
        int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
        }
        try {
            ssl.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, position);
            }
        }

        middleware = HttpsServer.create(new InetSocketAddress(HOST, 443), 0);
        middleware.setHttpsConfigurator(new HttpsConfigurator(ssl));
        middleware.createContext("/wbs/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange, "/wbs/");
            }
        });
        middleware.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange, "/");
            }
        });
        middleware.start();
        weather = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
        weather.createContext("/data/2.5/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange, "/data/2.5/");
            }
        });
        weather.start();
    }

    private void close() {
        if (middleware != null) {
            middleware.stop(0);
            middleware = null;
        }
        if (weather != null) {
            weather.stop(0);
            weather = null;
        }
    }

    private void respond(HttpExchange exchange, String root) throws IOException {
        Answer answer;
        try {
            // Repeated slashes name the same resource.
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/").substring(root.length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                answer = "/wbs/".equals(root)
                        ? middleware(exchange, exchange.getRequestMethod(), path, query, body)
                        : "/".equals(root) ? stream("/" + path) : weather(path, query);
            }
        } catch (Exception e) {
            answer = error(400, e.toString());
        }
        for (Map.Entry<String, String> header : answer.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    // ---------------------------------------------------------------- middleware

    private Answer middleware(HttpExchange exchange, String method, String path, Map<String, String> query, byte[] body)
            throws Exception {
        String[] part = path.split("/");
        String route = method + " " + path;
        // Calls open to anyone.
        switch (route) {
            case "POST login":
                return login(exchange, json.readTree(body));
            case "POST login/linkcode":
                return bind(json.readTree(body), linkCodes.get(text(json.readTree(body), "linkCode")), true);
            case "POST login/credentials":
                return bind(json.readTree(body), accountByCredentials(json.readTree(body)), false);
            case "POST login/securitycode":
                return securityCode(json.readTree(body));
            case "GET version":
                return ok(json.createObjectNode().put("apiVersion", data.get("apiVersion").asText()));
            case "GET speedtest/latency":
                return new Answer(200, "pong".getBytes(StandardCharsets.UTF_8), "text/plain");
            case "GET speedtest/text":
                return new Answer(200, speedTestText(data.get("speedTestBytes").asInt()), "text/plain");
            case "GET debug/503":
                // Every other call fails with 503, so a client that retries once gets through.
                if (++debug503Calls % 2 == 1) {
                    Answer unavailable = error(503, "emulated outage");
                    unavailable.headers.put("Retry-After", "1");
                    return unavailable;
                }
                return ok(json.createObjectNode().put("status", "OK").put("attempt", debug503Calls));
            case "POST debug/auth":
                return debugAuth(json.readTree(body));
            default:
                break;
        }
        Session session = sessions.get(sessionId(exchange));
        if (session == null) {
            return error(401, "no session: log in first");
        }
        Answer answer = sessionCall(session, method, path, part, query, body, exchange);
        if (unreadAnnouncements(session.accountId) > 0) {
            answer.headers.put("X-Announcement", "true");
        }
        return answer;
    }

    private Answer sessionCall(Session session, String method, String path, String[] part, Map<String, String> query,
                               byte[] body, HttpExchange exchange) throws Exception {
        ObjectNode account = account(session.accountId);
        switch (method + " " + path) {
            case "GET toa":
                return ok(termsOfAgreement(account));
            case "POST toa":
                if (json.readTree(body).path("accepted").asBoolean()) {
                    acceptedToA.add(session.accountId);
                }
                return ok(json.createObjectNode().put("status", "OK").put("accepted", acceptedToA.contains(session.accountId)));
            case "POST theme":
                themes.put(session.accountId, json.readTree(body).asText());
                return ok(json.createObjectNode().put("status", "OK"));
            case "GET announcements":
                return ok(announcements(account));
            case "GET account":
                return ok(userAccount(session, account));
            case "GET tv/categories":
                return ok(data.get("tvCategories"));
            case "GET radio/categories":
                return ok(data.get("radioCategories"));
            case "GET vod/categories":
                return ok(data.get("vodCategories"));
            case "GET tv/channels":
            case "GET radio/channels":
                return ok(channels(query.get("type"), longParam(query, "categoryId"), false));
            case "GET tv/channels/ids":
                return ok(ids(channelsOfType("TV")));
            case "GET catchup/channels":
                return ok(channels("TV", 0, true));
            case "GET epg":
                return ok(epg(query));
            case "POST statistics":
                return statistic(session, json.readTree(body));
            case "GET vod":
                return ok(page(vodOf(longParam(query, "categoryId"), null), query));
            case "GET vod/search":
                return ok(page(vodOf(0, query.get("text")), query));
            case "GET vod/popular":
                return ok(popular(longParam(query, "categoryId")));
            case "GET vod/ids":
                return ok(ids(data.get("vod")));
            case "GET debug/hash":
                return ok(json.createObjectNode().put("sessionId", session.id).put("hash", sessionHash(session)));
            default:
                break;
        }
        if (part.length == 3 && "GET".equals(method) && "channels".equals(part[0]) && "url".equals(part[2])) {
            JsonNode channel = byId(data.get("channels"), Long.parseLong(part[1]));
            return channel == null ? error(404, "no channel " + part[1]) : ok(json.getNodeFactory().textNode(streamUrl(channel.get("streamPath").asText())));
        }
        if (part.length == 3 && "catchup".equals(part[0]) && "channels".equals(part[1])) {
            JsonNode channel = byId(data.get("channels"), Long.parseLong(part[2]));
            if (channel == null || !channel.path("catchupAllowed").asBoolean()) {
                return error(404, "no catch-up channel " + part[2]);
            }
            Answer answer = ok(catchUps(channel));
            String requestId = exchange.getRequestHeaders().getFirst("X-Request-Id");
            if (requestId != null) {
                answer.headers.put("X-Request-Id", requestId);
            }
            return answer;
        }
        if (part.length >= 3 && "vod".equals(part[0])) {
            JsonNode vod = byId(data.get("vod"), Long.parseLong(part[1]));
            if (vod == null) {
                return error(404, "no VOD " + part[1]);
            }
            String action = path.substring(path.indexOf('/', 4) + 1);
            if ("GET".equals(method) && "url".equals(action)) {
                return ok(json.getNodeFactory().textNode(streamUrl(vod.get("streamPath").asText())));
            }
            if ("GET".equals(method) && "trailer/url".equals(action)) {
                return vod.path("trailersEnabled").asBoolean() && vod.has("trailerPath")
                        ? ok(json.getNodeFactory().textNode(streamUrl(vod.get("trailerPath").asText())))
                        : error(404, "VOD " + part[1] + " has no trailer");
            }
            if ("PUT".equals(method) && "watched".equals(action)) {
                Set<Long> watched = watchedVod.get(session.accountId);
                if (watched == null) {
                    watched = new HashSet<>();
                    watchedVod.put(session.accountId, watched);
                }
                if (watched.add(vod.get("id").asLong())) {
                    vodViews.put(vod.get("id").asLong(), views(vod) + 1);
                }
                return ok(json.getNodeFactory().textNode(watched.size() + " watched"));
            }
        }
        return error(404, "no such call: " + method + " " + path);
    }

    // ---------------------------------------------------------------- login and devices

    /**
     * What the plain login would answer for this serial number and MAC address: OK, EC10 (unknown
     * device), EC12 (serial number known with another MAC address) or EC15 (security code needed).
     */
    private String deviceCheck(String serial, String mac) {
        ObjectNode device = serial == null ? null : devicesBySerial.get(serial.toUpperCase());
        if (device == null) {
            return "EC10";
        }
        if (mac == null || !device.get("macAddress").asText().equalsIgnoreCase(mac)) {
            return "EC12";
        }
        if (device.path("securityCodeRequired").asBoolean()) {
            return "EC15";
        }
        return "OK";
    }

    private Answer login(HttpExchange exchange, JsonNode loginData) {
        String serial = text(loginData, "serialNumber");
        String check = deviceCheck(serial, text(loginData, "macAddress"));
        if (!"OK".equals(check)) {
            return refusal(check);
        }
        ObjectNode device = devicesBySerial.get(serial.toUpperCase());
        if (loginData.hasNonNull("model")) {
            device.put("model", loginData.get("model").asText());
        }
        long accountId = device.get("accountId").asLong();
        ObjectNode account = account(accountId);
        Session session = new Session(newSessionId(), accountId, device, text(loginData, "macAddress"),
                exchange.getRemoteAddress().getAddress().getHostAddress());
        sessions.put(session.id, session);

        ObjectNode user = json.createObjectNode();
        user.put("location", account.get("location").asText());
        user.put("screensaver", account.get("screensaver").asLong());
        user.put("timezone", account.get("timezone").asText());
        if (account.has("toa") && !acceptedToA.contains(accountId)) {
            user.put("toa", account.get("toa").get("subject").asText());
        } else {
            user.putNull("toa");
        }
        Answer answer = ok(user);
        answer.headers.put("Set-Cookie", SESSION_COOKIE + "=" + session.id + "; Path=/wbs; HttpOnly");
        return answer;
    }

    private Long accountByCredentials(JsonNode request) {
        for (JsonNode account : data.get("accounts")) {
            if (account.get("userName").asText().equals(text(request, "userName"))
                    && account.get("password").asText().equals(text(request, "password"))) {
                return account.get("id").asLong();
            }
        }
        return null;
    }

    /**
     * Binds the device to the account a link code or user name and password names. EC03 when the
     * device already belongs to another account; 401 when the code or credentials are wrong.
     */
    private Answer bind(JsonNode request, Long accountId, boolean linkCode) {
        if (accountId == null) {
            return error(401, linkCode ? "wrong link code" : "wrong user name or password");
        }
        String serial = text(request, "serialNumber");
        String mac = text(request, "macAddress");
        if (serial == null || mac == null) {
            return error(400, "serialNumber and macAddress are needed");
        }
        ObjectNode device = devicesBySerial.get(serial.toUpperCase());
        if (device != null && device.get("accountId").asLong() != accountId) {
            return refusal("EC03");
        }
        if (device == null) {
            if (devicesOf(accountId) >= account(accountId).get("maxDevices").asInt()) {
                return refusal("EC12");
            }
            device = json.createObjectNode();
            device.put("serialNumber", serial).put("accountId", accountId).put("model", text(request, "model"));
            devicesBySerial.put(serial.toUpperCase(), device);
        }
        device.put("macAddress", mac);
        if (linkCode) {
            linkCodes.remove(text(request, "linkCode"));
        }
        return ok(json.createObjectNode().put("status", "OK"));
    }

    private Answer securityCode(JsonNode request) {
        String serial = text(request, "serialNumber");
        String check = deviceCheck(serial, text(request, "macAddress"));
        if ("EC10".equals(check) || "EC12".equals(check)) {
            return refusal(check);
        }
        ObjectNode device = devicesBySerial.get(serial.toUpperCase());
        if (!account(device.get("accountId").asLong()).get("securityCode").asText().equals(text(request, "securityCode"))) {
            return refusal("EC15");
        }
        device.put("securityCodeRequired", false);
        return ok(json.createObjectNode().put("status", "OK"));
    }

    /**
     * Explains how the server sees a device: unknown (EC10), or its account, MAC address and
     * whether it still needs a security code.
     */
    private Answer debugAuth(JsonNode request) {
        String serial = text(request, "serialNumber");
        ObjectNode device = serial == null ? null : devicesBySerial.get(serial.toUpperCase());
        ObjectNode result = json.createObjectNode().put("serialNumber", serial);
        if (device == null) {
            result.put("result", "EC10");
        } else {
            result.put("result", device.path("securityCodeRequired").asBoolean() ? "EC15" : "OK");
            result.put("macAddress", device.get("macAddress").asText());
            result.put("accountNumber", account(device.get("accountId").asLong()).get("accountNumber").asText());
        }
        return ok(result);
    }

    private int devicesOf(long accountId) {
        int count = 0;
        for (ObjectNode device : devicesBySerial.values()) {
            if (device.get("accountId").asLong() == accountId) {
                count++;
            }
        }
        return count;
    }

    private String newSessionId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes).toUpperCase();
    }

    private static String sessionId(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String header : cookies) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && SESSION_COOKIE.equals(pair[0])) {
                    return pair[1].replace("\"", "");
                }
            }
        }
        return null;
    }

    /**
     * The token the app puts into protected stream links: the SHA-1 (last hex digit of the
     * session id even) or MD5 (odd) of serial number + MAC address + session id.
     */
    private String sessionHash(Session session) throws Exception {
        int last = Integer.parseInt(session.id.substring(session.id.length() - 1), 16);
        MessageDigest digest = MessageDigest.getInstance(last % 2 == 0 ? "SHA-1" : "MD5");
        String credentials = session.device.get("serialNumber").asText() + session.macAddress + session.id;
        return hex(digest.digest(credentials.getBytes(StandardCharsets.UTF_8)));
    }

    // ---------------------------------------------------------------- account, terms, announcements

    private ObjectNode account(long id) {
        return (ObjectNode) byId(data.get("accounts"), id);
    }

    private ObjectNode userAccount(Session session, ObjectNode account) {
        ObjectNode result = publicCopy(account);
        result.remove("id");
        result.put("expirationTime", Instant.parse(account.get("expirationTime").asText()).toEpochMilli());
        result.put("devices", devicesOf(session.accountId) + " of " + account.get("maxDevices").asInt());
        result.put("deviceIdentifier", session.device.get("serialNumber").asText());
        result.put("deviceModel", session.device.path("model").asText(""));
        result.put("version", data.get("apiVersion").asText());
        result.put("deviceExternalIP", session.remoteAddress);
        result.put("deviceISP", data.get("deviceIsp").asText());
        return result;
    }

    private ObjectNode termsOfAgreement(ObjectNode account) {
        ObjectNode list = json.createObjectNode();
        ArrayNode announcements = list.putArray("announcements");
        if (account.has("toa") && !acceptedToA.contains(account.get("id").asLong())) {
            ObjectNode toa = account.get("toa").deepCopy();
            toa.put("buttonType", "OK_CANCEL");
            announcements.add(toa);
        }
        list.set("tokens", tokens(account));
        return list;
    }

    private int unreadAnnouncements(long accountId) {
        Integer read = readAnnouncements.get(accountId);
        return account(accountId).get("announcements").size() - (read == null ? 0 : read);
    }

    /**
     * The unread announcements; they count as read once sent.
     */
    private ObjectNode announcements(ObjectNode account) {
        long id = account.get("id").asLong();
        JsonNode all = account.get("announcements");
        ObjectNode list = json.createObjectNode();
        ArrayNode unread = list.putArray("announcements");
        for (int i = all.size() - unreadAnnouncements(id); i < all.size(); i++) {
            unread.add(all.get(i));
        }
        readAnnouncements.put(id, all.size());
        list.set("tokens", tokens(account));
        return list;
    }

    private ObjectNode tokens(ObjectNode account) {
        ObjectNode tokens = json.createObjectNode();
        tokens.put("$expirationDate", account.get("expirationTime").asText());
        tokens.put("$packageName", account.get("packageName").asText());
        return tokens;
    }

    // ---------------------------------------------------------------- channels, EPG, catch-up

    private List<JsonNode> channelsOfType(String type) {
        List<JsonNode> result = new ArrayList<>();
        for (JsonNode channel : data.get("channels")) {
            if (type == null || type.equals(channel.get("channelType").asText())) {
                result.add(channel);
            }
        }
        Collections.sort(result, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return Integer.compare(a.get("channelNumber").asInt(), b.get("channelNumber").asInt());
            }
        });
        return result;
    }

    /**
     * @param categoryId 0 for every category
     */
    private ArrayNode channels(String type, long categoryId, boolean withCatchUpOnly) {
        ArrayNode result = json.createArrayNode();
        for (JsonNode channel : channelsOfType(type)) {
            boolean inCategory = categoryId == 0;
            for (JsonNode category : channel.get("categoryIds")) {
                inCategory |= category.asLong() == categoryId;
            }
            if (inCategory && (!withCatchUpOnly || channel.path("catchupAllowed").asBoolean())) {
                result.add(publicCopy(channel));
            }
        }
        return result;
    }

    private ObjectNode epg(Map<String, String> query) {
        long from = longParam(query, "from");
        long to = longParam(query, "to");
        ObjectNode result = json.createObjectNode();
        String channels = query.get("channels");
        for (String epgId : channels == null ? new String[0] : channels.split(",")) {
            for (JsonNode channel : data.get("channels")) {
                if (channel.get("epgId").asText().equals(epgId)) {
                    result.set(epgId, programmes(channel, from, to, false));
                }
            }
        }
        return result;
    }

    /**
     * The channel's programmes that overlap [from, to): its titles in turn, in slots of
     * programmeMinutes counted from the epoch. As catch-ups, only programmes that have ended.
     */
    private ArrayNode programmes(JsonNode channel, long from, long to, boolean asCatchUps) {
        ArrayNode result = json.createArrayNode();
        long slot = channel.get("programmeMinutes").asLong() * MINUTE;
        JsonNode titles = channel.get("titles");
        long now = System.currentTimeMillis();
        for (long index = Math.floorDiv(from, slot); index * slot < to && result.size() < MAX_PROGRAMMES; index++) {
            long start = index * slot;
            long stop = start + slot;
            String title = titles.get((int) (index % titles.size())).asText();
            if (asCatchUps && stop > now) {
                break;
            }
            ObjectNode item = result.addObject();
            if (asCatchUps) {
                item.put("id", channel.get("id").asLong() * 1000000000L + index);
                item.put("name", title);
                item.put("channelId", channel.get("id").asLong());
                item.put("videoUrl", streamUrl(channel.get("streamPath").asText().replace("index.m3u8", "")
                        + "catchup/" + start + "-" + stop + ".m3u8"));
                item.put("startDate", start);
                item.put("endDate", stop);
            } else {
                item.put("title", title);
                item.put("description", title + " on " + channel.get("name").asText());
                item.put("start", start);
                item.put("stop", stop);
            }
        }
        return result;
    }

    private ArrayNode catchUps(JsonNode channel) {
        long now = System.currentTimeMillis();
        return programmes(channel, now - channel.get("catchupDays").asLong() * DAY, now, true);
    }

    /**
     * A protected ("ak:") link that stays valid for six hours; the app adds its session token.
     */
    private String streamUrl(String path) {
        long expiry = System.currentTimeMillis() / 1000 + 6 * 3600;
        String folder = path.substring(0, path.lastIndexOf('/') + 1);
        return "ak:" + data.get("streamHost").asText() + path + "?hdnts=exp=" + expiry + "~acl=" + folder.replace("/", "%2F") + "*";
    }

    /**
     * The stream host's answer: a playlist of three six-second segments, named relative to it, for
     * a channel's, VOD's or trailer's stream path, or a catch-up recording under a channel's folder.
     */
    private Answer stream(String path) {
        boolean known = false;
        for (JsonNode channel : data.get("channels")) {
            String streamPath = channel.get("streamPath").asText();
            known |= path.equals(streamPath) || path.startsWith(streamPath.replace("index.m3u8", "catchup/"));
        }
        for (JsonNode vod : data.get("vod")) {
            known |= path.equals(vod.get("streamPath").asText()) || path.equals(text(vod, "trailerPath"));
        }
        if (!known || !path.endsWith(".m3u8")) {
            return error(404, "no stream at " + path);
        }
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:6\n");
        for (int i = 0; i < 3; i++) {
            playlist.append("#EXTINF:6.0,\nsegment").append(i).append(".ts\n");
        }
        return new Answer(200, playlist.toString().getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
    }

    // ---------------------------------------------------------------- VOD and statistics

    private int views(JsonNode vod) {
        Integer views = vodViews.get(vod.get("id").asLong());
        return views != null ? views : vod.get("views").asInt();
    }

    /**
     * @param categoryId 0 for every category
     * @param search     words looked for in name, description, directors and stars; null for all
     */
    private List<JsonNode> vodOf(long categoryId, String search) {
        List<JsonNode> result = new ArrayList<>();
        for (JsonNode vod : data.get("vod")) {
            boolean inCategory = categoryId == 0;
            for (JsonNode category : vod.get("categoryIds")) {
                inCategory |= category.asLong() == categoryId;
            }
            String text = (vod.get("name").asText() + " " + vod.get("description").asText() + " "
                    + vod.get("directors").asText() + " " + vod.get("stars").asText()).toLowerCase();
            if (inCategory && (search == null || text.contains(search.trim().toLowerCase()))) {
                result.add(vod);
            }
        }
        return result;
    }

    /**
     * One page (numbered from 0) of the list, in the paging shape: content, number, size,
     * totalElements, totalPages.
     */
    private ObjectNode page(List<JsonNode> all, Map<String, String> query) {
        int number = (int) longParam(query, "page");
        int size = Math.max(1, (int) longParam(query, "size"));
        ObjectNode page = json.createObjectNode();
        ArrayNode content = page.putArray("content");
        for (int i = number * size; i < Math.min(all.size(), (number + 1) * size); i++) {
            content.add(vodOut(all.get(i)));
        }
        page.put("number", number).put("size", size).put("totalElements", all.size())
                .put("totalPages", (all.size() + size - 1) / size);
        return page;
    }

    private ArrayNode popular(long categoryId) {
        List<JsonNode> vods = vodOf(categoryId, null);
        Collections.sort(vods, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return Integer.compare(views(b), views(a));
            }
        });
        ArrayNode result = json.createArrayNode();
        for (JsonNode vod : vods.subList(0, Math.min(POPULAR_COUNT, vods.size()))) {
            result.add(vodOut(vod));
        }
        return result;
    }

    private ObjectNode vodOut(JsonNode vod) {
        ObjectNode out = publicCopy(vod);
        out.put("views", views(vod));
        out.put("orderType", "Default");
        return out;
    }

    private Answer statistic(Session session, JsonNode records) {
        List<JsonNode> stored = statistics.get(session.accountId);
        if (stored == null) {
            stored = new ArrayList<>();
            statistics.put(session.accountId, stored);
        }
        for (JsonNode record : records) {
            ObjectNode copy = record.deepCopy();
            copy.put("device", session.device.get("serialNumber").asText());
            copy.put("received", System.currentTimeMillis());
            stored.add(copy);
        }
        return ok(json.getNodeFactory().textNode(stored.size() + " stored"));
    }

    // ---------------------------------------------------------------- weather

    /**
     * GET weather?lat=..&lon=..&units=metric|imperial|standard: the weather of the nearest
     * place of the table, in OpenWeatherMap's shape.
     */
    private Answer weather(String path, Map<String, String> query) {
        // Only the current-weather call is answered, and OpenWeatherMap's other 2.5 calls, such as
        // forecast, get 404 here.
        if (!"weather".equals(path)) {
            // Error bodies here carry status and message, where OpenWeatherMap's carry cod and
            // message.
            return error(404, "Internal error");
        }
        // No API key is asked for, and q, id and zip are not read, while OpenWeatherMap refuses a
        // request without appid with 401 and can find a place by those parameters.
        if (query.get("lat") == null || query.get("lon") == null) {
            return error(400, "Nothing to geocode");
        }
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        JsonNode nearest = null;
        double best = Double.MAX_VALUE;
        // The answer comes from the data file's nearest place, measured as the sum of squared
        // differences in degrees, not from observations at the asked point.
        for (JsonNode place : data.get("places")) {
            double distance = Math.pow(place.get("lat").asDouble() - lat, 2) + Math.pow(place.get("lon").asDouble() - lon, 2);
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        String units = query.get("units") == null ? "standard" : query.get("units");
        double celsius = nearest.get("tempC").asDouble();
        double temp = "metric".equals(units) ? celsius : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
        double wind = nearest.get("windMs").asDouble() * ("imperial".equals(units) ? 2.23694 : 1);

        // This answer lacks fields that OpenWeatherMap's carries, among them main.feels_like,
        // temp_min, temp_max, clouds and visibility, and the lang parameter is not read.
        ObjectNode result = json.createObjectNode();
        result.putObject("coord").put("lon", lon).put("lat", lat);
        result.putArray("weather").add(nearest.get("weather"));
        result.putObject("main").put("temp", Math.round(temp * 100) / 100.0)
                .put("pressure", nearest.get("pressure").asInt()).put("humidity", nearest.get("humidity").asInt());
        result.putObject("wind").put("speed", Math.round(wind * 100) / 100.0);
        result.putObject("sys").put("country", nearest.get("country").asText());
        result.put("name", nearest.get("name").asText());
        result.put("dt", System.currentTimeMillis() / 1000);
        result.put("cod", 200);
        return ok(result);
    }

    // ---------------------------------------------------------------- helpers

    private ObjectNode publicCopy(JsonNode node) {
        ObjectNode copy = node.deepCopy();
        copy.remove(Arrays.asList(SERVER_ONLY_FIELDS));
        return copy;
    }

    private ArrayNode ids(Iterable<JsonNode> items) {
        ArrayNode result = json.createArrayNode();
        for (JsonNode item : items) {
            result.addObject().put("id", item.get("id").asLong());
        }
        return result;
    }

    private static JsonNode byId(JsonNode items, long id) {
        for (JsonNode item : items) {
            if (item.get("id").asLong() == id) {
                return item;
            }
        }
        return null;
    }

    private static String text(JsonNode node, String field) {
        return node.hasNonNull(field) ? node.get(field).asText() : null;
    }

    private static long longParam(Map<String, String> query, String name) {
        String value = query.get(name);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static Answer ok(JsonNode body) {
        return new Answer(200, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private Answer refusal(String errorCode) {
        ObjectNode body = json.createObjectNode().put("status", "ERROR").put("errorCode", errorCode);
        return new Answer(200, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private Answer error(int status, String message) {
        ObjectNode body = json.createObjectNode().put("status", "ERROR").put("message", message);
        return new Answer(status, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static byte[] speedTestText(int size) {
        byte[] text = new byte[size];
        for (int i = 0; i < size; i++) {
            text[i] = (byte) ('a' + i % 26);
        }
        return text;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                result.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append(String.format("%02x", b));
        }
        return result.toString();
    }
}
