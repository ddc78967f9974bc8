// Stand-in for the app's file service (FILE_SERVICE_URL): uploads in one POST or in parts, downloads by yiid (profile pictures
// under wcs_customer_profile/).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

final class FilesHandler {

    /** Stored files by yiid. */
    final Map<String, byte[]> files = new HashMap<>();
    /** Open part uploads: upload id to parts by number. */
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new HashMap<>();
    private long next = 1;

    void serve(HttpExchange exchange, String path, Store store) throws IOException {
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String[] parts = path.replaceAll("^/+", "").split("/");
        byte[] answer;
        int code = 200;
        synchronized (store) {
            answer = answer(exchange, method, parts, body, store);
        }
        if (answer == null) {
            code = 400;
            answer = "{\"error\":\"bad file request\"}".getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[wcs-stub] " + method + " " + path + " -> " + code);
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private byte[] answer(HttpExchange exchange, String method, String[] parts, byte[] body, Store store) {
        if (parts[0].equals("files") && method.equals("GET")) {
            return parts.length == 2 ? files.get(parts[1])
                    : parts.length == 3 && parts[1].equals("wcs_customer_profile") ? files.get(parts[2]) : null;
        }
        // writes need a signed-in customer ("YI <customerId>:<signature>") and, when given, a matching Content-MD5
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String md5 = exchange.getRequestHeaders().getFirst("Content-MD5");
        if (!auth.matches("YI [0-9]+:.+") || !store.customers.containsKey(Long.parseLong(auth.substring(3, auth.indexOf(':'))))
                || md5 != null && !md5.isEmpty() && !md5.equals(md5(body))) {
            return null;
        }
        if (parts[0].equals("files") && parts.length == 1 && method.equals("POST")) {
            return stored(body);
        }
        if (parts[0].equals("uploads") && parts.length == 1 && method.equals("POST")) {
            String id = "UPLOAD" + next++;
            uploads.put(id, new TreeMap<>());
            return yiid(id);
        }
        TreeMap<Integer, byte[]> upload = parts.length > 2 ? uploads.get(parts[1]) : null;
        if (upload == null) {
            return null;
        }
        if (parts.length == 4 && parts[2].equals("parts") && method.equals("PUT") && parts[3].matches("[0-9]+")) {
            upload.put(Integer.parseInt(parts[3]), body);
            return "{}".getBytes(StandardCharsets.UTF_8);
        }
        if (parts.length == 3 && parts[2].equals("files") && method.equals("POST") && !upload.isEmpty()) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (byte[] part : upload.values()) {
                whole.writeBytes(part);
            }
            uploads.remove(parts[1]);
            return stored(whole.toByteArray());
        }
        return null;
    }

    private byte[] stored(byte[] content) {
        return yiid(keep(content));
    }

    /** Keeps the content as a new file; answers its yiid. */
    String keep(byte[] content) {
        String id = "YIID" + next++;
        files.put(id, content);
        return id;
    }

    private static byte[] yiid(String id) {
        return ("{\"yiid\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] body) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
