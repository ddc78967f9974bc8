// Stand-in for the app's backend server: HTTPS on 127.0.0.1:port, plain HTTP on port+1, routing version/resource/action.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    static final String KEYSTORE = "stub-keystore.p12";
    static final char[] KEYSTORE_PASSWORD = "wcsstub".toCharArray();

    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();
    /** When a request last came in or was answered (tests wait for the app's requests to settle). */
    public static volatile long lastRequest;

    private final int port;
    private final Store store;
    /** Version 2.x resources by name; other versions as "version/resource" (e.g. "lite/tasks"). */
    private final Map<String, Resource> resources = new HashMap<>();
    private final FilesHandler files = new FilesHandler(); // file service
    /** Objects put through the old OSS SDK, by "/bucket/key". */
    private final Map<String, byte[]> objects = new HashMap<>();
    final OssHandler oss = new OssHandler(); // object storage, reached through the relay on port+2
    private java.net.ServerSocket relay;
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService executor;

    private StubServer(int port, Store store) {
        this.port = port;
        this.store = store;
        resources.put("admin", new AdminHandler());
        resources.put("system", new SystemHandler());
        CustomersHandler customers = new CustomersHandler();
        customers.files = files;
        customers.filesUrl = "https://127.0.0.1:" + port + "/files/wcs_customer_profile/";
        resources.put("customers", customers);
        CustomersHandler.seedAgents(store);
        resources.put("accounts", new AccountsHandler());
        resources.put("tags", new TagsHandler());
        resources.put("activities", new ActivitiesHandler());
        resources.put("projects", new ProjectsHandler());
        TasksHandler tasks = new TasksHandler();
        tasks.oss = oss;
        resources.put("tasks", tasks);
        resources.put("messages", new MessagesHandler());
        resources.put("ad", new AdHandler());
        LiteHandler lite = new LiteHandler(store);
        resources.put("lite/customers", lite);
        resources.put("lite/tasks", lite);
        resources.put("lite/admin", lite);
        resources.put("kayle/v2", new LiteHandler.Kayle());
        // version 1 (the old screens)
        for (String resource : new String[]{"admin", "adtasks", "projects", "tasks"}) {
            resources.put("1/" + resource, new OldHandler());
        }
        resources.put("1/customers", new OldHandler.Customers(resources.get("customers")));
        resources.put("1/accounts", new OldHandler());
        resources.put("1/messages", new OldHandler());
        // free mode
        resources.put("available", new AvailableHandler());
    }

    /**
     * Starts the server on 127.0.0.1:port (https) and port+1 (http), with the OSS relay on port+2; returns the running one if already
     * started, or null when another class loader of this JVM (another Robolectric sandbox) serves the port.
     */
    public static synchronized StubServer start(int port) {
        StubServer running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        try {
            StubServer server = new StubServer(port, Store.load());
            server.listen();
            RUNNING.put(port, server);
            System.out.println("[wcs-stub] listening on https://127.0.0.1:" + port + " and http://127.0.0.1:" + (port + 1));
            return server;
        } catch (java.net.BindException e) {
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The object put through the old OSS SDK under a name starting with "/bucket/prefix", or null. */
    public byte[] object(String prefix) {
        synchronized (store) {
            for (Map.Entry<String, byte[]> e : objects.entrySet()) {
                if (e.getKey().startsWith(prefix)) {
                    return e.getValue();
                }
            }
            return null;
        }
    }

    /** The verification code last sent to a number (the stand-in sends no SMS), or null. */
    public String lastCode(String cellphone) {
        synchronized (store) {
            String code = null;
            for (Store.SmsCode sms : store.smsCodes.values()) {
                code = sms.cellphone.equals(cellphone) ? sms.code : code;
            }
            return code;
        }
    }

    /** The operator sets one of a customer's attributes (e.g. jpgToWebp 1 for the WebP test). */
    public void setCustomerAttribute(long customerId, String key, int value) {
        synchronized (store) {
            store.customers.get(customerId).attributes.put(key, value);
        }
    }

    /** The operator locks a customer's account until the given time: its account update then carries the confinement. */
    public void lockCustomer(long customerId, String reason, long until) {
        synchronized (store) {
            Store.Customer c = store.customers.get(customerId);
            c.lockReason = reason;
            c.lockedUntil = until;
        }
    }

    /** The back office refuses a submitted assignment: returns it for rework (3) or fails it (6), with the reason. */
    public void reject(long assignmentId, int status, String reason) {
        synchronized (store) {
            for (Store.Assignment a : store.assignments) {
                if (a.id == assignmentId && a.status == 5 && (status == 3 || status == 6)) {
                    a.status = status;
                    a.rejectReason = reason;
                    a.rejectTimes++;
                    a.updated = System.currentTimeMillis();
                    return;
                }
            }
            throw new IllegalStateException("no submitted assignment " + assignmentId);
        }
    }

    /** The operator publishes an app version: the package goes to the file service, getLatestVersion offers it. */
    public String publishVersion(String versionName, byte[] apk) {
        synchronized (store) {
            String id = "APK" + versionName;
            files.files.put(id, apk);
            JsonObject v = store.data.getAsJsonObject("appVersion");
            v.addProperty("versionCode", v.get("versionCode").getAsInt() + 1);
            v.addProperty("versionName", versionName);
            // over http: the Apache client the download service uses can't take the platform's older SSL factory here
            v.addProperty("downLoadUrl", "http://127.0.0.1:" + (port + 1) + "/files/" + id);
            return v.get("downLoadUrl").getAsString();
        }
    }

    /** The operator adds n tags ("Tag 1"..., ids from 901) to the back office's list, after taking back those added before. */
    public void addTags(int n) {
        synchronized (store) {
            com.google.gson.JsonArray tags = store.list("tags");
            for (int i = tags.size() - 1; i >= 0; i--) {
                if (tags.get(i).getAsJsonObject().get("id").getAsLong() > 900) {
                    tags.remove(i);
                }
            }
            for (int i = 1; i <= n; i++) {
                tags.add(Store.obj("id", 900 + i, "name", "Tag " + i, "color", "#9e9e9e"));
            }
        }
    }

    /** The operator sets the phone's splash ad (its page as a zip on the file service), or takes it down (null). */
    public void publishScreenAd(byte[] zip, String clickLink, int duration) {
        synchronized (store) {
            com.google.gson.JsonArray ads = store.list("screenAds");
            while (ads.size() > 0) {
                ads.remove(0);
            }
            if (zip != null) {
                String id = "AD1.zip";
                files.files.put(id, zip);
                ads.add(Store.obj("id", 1, "screenType", 0, "deviceType", 2, "imageLink",
                        "https://127.0.0.1:" + port + "/files/" + id, "clickLink", clickLink, "duration", duration,
                        "interval", 0, "externalLinkFlag", 0));
            }
        }
    }

    public void stop() {
        synchronized (StubServer.class) {
            https.stop(0);
            http.stop(0);
            try {
                relay.close();
            } catch (IOException ignored) {
                // closed already
            }
            executor.shutdownNow();
            RUNNING.remove(port);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18443);
        Thread.currentThread().join();
    }

    private void listen() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Store.open(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "wcs-stub");
            t.setDaemon(true);
            return t;
        });
        https = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::timed);
        https.setExecutor(executor);
        http = HttpServer.create(new InetSocketAddress(loopback, port + 1), 0);
        http.createContext("/", this::timed);
        http.setExecutor(executor);
        https.start();
        http.start();
        relay = ProxyRelay.listen(port + 2, port);
    }

    private void timed(HttpExchange exchange) throws IOException {
        lastRequest = System.currentTimeMillis();
        try {
            serve(exchange);
        } finally {
            lastRequest = System.currentTimeMillis();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        // the raw form: java.net.URI reads "//2/tasks/x" as host "2" and path "/tasks/x"
        String target = exchange.getRequestURI().toString();
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        if (path.matches("/+(files|uploads)(/.*)?")) { // file service
            files.serve(exchange, path, store);
            return;
        }
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        if (host.matches(".+\\.oss-[a-z0-9-]+\\.aliyuncs\\.com(:443)?")) { // a bucket's objects
            oss.serve(exchange, host);
            return;
        }
        if (exchange.getRequestMethod().equals("PUT") && exchange.getRequestHeaders().containsKey("Authorization")
                && exchange.getRequestHeaders().getFirst("Authorization").matches("OSS .+:.+")) { // an old OSS SDK object upload
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (store) {
                objects.put(path, body);
            }
            System.out.println("[wcs-stub] PUT " + path + " -> 200");
            // The ETag here is the hex of Arrays.hashCode over the body, unlike OSS, which gives a
            // simple upload's MD5 in upper-case hex. The Authorization header only has to look
            // like "OSS id:signature", and its signature is never checked, as OSS would do.
            exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        int code = 200;
        byte[] answer;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(q < 0 ? null : target.substring(q + 1), params);
            parseBody(exchange, params);
            // "//2/tasks/x", "/2/tasks/x" and "2/tasks/x.json" all reach 2/tasks/x
            List<String> parts = new ArrayList<>();
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    parts.add(part);
                }
            }
            if (!parts.isEmpty() && parts.get(parts.size() - 1).endsWith(".json")) {
                String last = parts.remove(parts.size() - 1);
                parts.add(last.substring(0, last.length() - 5));
            }
            Object result = null;
            if (parts.size() == 2 && "kayle".equals(parts.get(0))) { // the first task engine (KAYLE_URL), served as kayle/v2
                parts.add(1, "v2");
            }
            if (parts.size() == 4 && "kayle".equals(parts.get(0))) { // the offline data files, kayle/v2/data/<dataSource>
                parts.set(2, parts.get(2) + "/" + parts.remove(3));
            }
            if (parts.size() == 3) {
                String version = parts.get(0);
                Resource resource = resources.get(version.startsWith("2") ? parts.get(1) : version + "/" + parts.get(1));
                if (resource != null) {
                    Headers headers = exchange.getRequestHeaders();
                    String language = headers.getFirst("Accept-Language");
                    synchronized (store) {
                        String[] token = new String[1];
                        Store.Customer customer = signedIn(headers, token);
                        Call call = new Call(version, parts.get(1), parts.get(2), params, store, customer, token[0],
                                language != null && language.toLowerCase().startsWith("zh") ? "zh" : "en",
                                headers.getFirst("Version"));
                        result = resource.handle(call);
                    }
                }
            }
            if (result == null) {
                throw new ApiError(ApiError.UNKNOWN_ENDPOINT, "unknown endpoint " + path);
            }
            if (result instanceof byte[]) {
                answer = (byte[]) result;
                type = "image/png";
            } else {
                answer = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            code = 400;
            answer = error(e.getMessage(), e.errorCode);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 400;
            answer = error("stub server error: " + e, ApiError.SERVER_ERROR);
        }
        System.out.println("[wcs-stub] " + exchange.getRequestMethod() + " " + path + " -> " + code);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] error(String error, int errorCode) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("errorCode", errorCode);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void parseBody(HttpExchange exchange, Map<String, String> params) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String body = new String(bytes, StandardCharsets.UTF_8).trim();
        if (body.isEmpty()) {
            return;
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.contains("multipart/form-data")) { // a form with files (a file's bytes as ISO-8859-1)
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            for (String part : new String(bytes, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
                int name = part.indexOf("name=\"");
                int head = part.indexOf("\r\n\r\n");
                if (name >= 0 && head > name) {
                    params.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(head + 4, Math.max(head + 4, part.length() - 2)));
                }
            }
            return;
        }
        if (contentType.contains("json") || body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? "" : v.toString());
            }
        } else {
            parseForm(body, params);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Maps the Token header to a customer. Over https the app sends the token handed out at sign-in; over http it sends
     * Base64("customerId=N") plus Signature = Base64(AES(bytes 8..24 of the decoded token, "N")).
     */
    private Store.Customer signedIn(Headers headers, String[] tokenOut) {
        String token = headers.getFirst("Token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        Long id = store.tokens.get(token);
        if (id != null) {
            tokenOut[0] = token;
            return store.customers.get(id);
        }
        String signature = headers.getFirst("Signature");
        if (signature == null) {
            return null;
        }
        try {
            String plain = new String(Base64.getMimeDecoder().decode(token), StandardCharsets.UTF_8).trim();
            if (!plain.startsWith("customerId=")) {
                return null;
            }
            long customerId = Long.parseLong(plain.substring("customerId=".length()));
            String expected = signature.replaceAll("\\s", "");
            for (Map.Entry<String, Long> e : store.tokens.entrySet()) {
                if (e.getValue() == customerId && signature(e.getKey(), customerId).equals(expected)) {
                    tokenOut[0] = e.getKey();
                    return store.customers.get(customerId);
                }
            }
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
        return null;
    }

    static String signature(String token, long customerId) throws GeneralSecurityException {
        byte[] key = Arrays.copyOfRange(Base64.getDecoder().decode(token), 8, 24);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(String.valueOf(customerId).getBytes(StandardCharsets.UTF_8)));
    }
}
