// Stand-in for the object storage (OSS) the answer packages go to: <bucket>.oss-<region>.aliyuncs.com, reached through
// ProxyRelay. PutObject stores the bytes (Authorization must be a signature 2.1/tasks/getOSSUploadToken handed out), GetObject
// reads them back; the signing key stays here.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class OssHandler {

    static final String ACCESS_KEY_ID = "WCSSTUBKEY";
    private static final byte[] SECRET = "wcs-stub-oss-secret".getBytes(StandardCharsets.UTF_8);

    /** Stored objects by "bucket/key". */
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Set<String> signatures = new HashSet<>();

    /** Signs a request's content to sign ("VERB\nmd5\ntype\ndate\n...resource") when it writes into an answers bucket. */
    synchronized String sign(Call call) throws ApiError {
        String content = call.str("content");
        if (content == null || !content.matches("(?s)PUT\n.*\n/(sg-)?wcs-answers/[^/\n]+")) {
            throw call.fail(ApiError.BAD_REQUEST, "不能签名", "content can't be signed");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
            String token = "OSS " + ACCESS_KEY_ID + ":" + Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
            signatures.add(token);
            return token;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    void serve(HttpExchange exchange, String host) throws IOException {
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String name = host.substring(0, host.indexOf(".oss-")) + exchange.getRequestURI().getPath();
        int code = 200;
        byte[] answer = new byte[0];
        synchronized (this) {
            // In this stub a PUT is accepted whenever its Authorization header equals a token that
            // sign handed out, whatever the request's date, content type or object name. OSS
            // instead recomputes the HMAC-SHA1 signature from the request itself and refuses a
            // mismatch.
            if (method.equals("PUT") && signatures.contains(exchange.getRequestHeaders().getFirst("Authorization"))) {
                objects.put(name, body);
                exchange.getResponseHeaders().set("ETag", "\"" + hex(body) + "\"");
            } else if (method.equals("GET") && objects.containsKey(name)) {
                answer = objects.get(name);
            } else {
                code = method.equals("GET") ? 404 : 403;
                answer = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + (code == 404 ? "NoSuchKey" : "AccessDenied")
                        + "</Code><Message>" + method + " " + name + "</Message><RequestId>stub</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/xml");
            }
        }
        System.out.println("[wcs-stub] " + method + " oss " + name + " -> " + code);
        exchange.getResponseHeaders().set("x-oss-request-id", "stub-" + System.nanoTime());
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String hex(byte[] body) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                s.append(String.format("%02X", b));
            }
            return s.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
