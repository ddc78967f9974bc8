// Stand-in for the way out to the object storage (OSS) hosts: an HTTPS proxy on 127.0.0.1 (the tests' https.proxyHost/Port)
// that tunnels CONNECTs to *.aliyuncs.com:443 to the backend stand-in's https port and refuses every other host.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class ProxyRelay {

    static ServerSocket listen(int port, int target) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!server.isClosed()) {
                Socket client = server.accept();
                daemon(() -> relay(client, target));
            }
        });
        return server;
    }

    private static void relay(Socket client, int target) throws IOException {
        InputStream in = client.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                client.close();
                return;
            }
            head.write(b);
        }
        String[] line = head.toString(StandardCharsets.ISO_8859_1).split("\r\n")[0].split(" ");
        OutputStream out = client.getOutputStream();
        if (line.length < 2 || !line[0].equals("CONNECT") || !line[1].matches("[a-z0-9.-]+\\.aliyuncs\\.com:443")) {
            out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            client.close();
            return;
        }
        Socket server = new Socket(InetAddress.getByName("127.0.0.1"), target);
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        daemon(() -> pipe(server.getInputStream(), out, client));
        pipe(in, server.getOutputStream(), server);
    }

    private static void pipe(InputStream from, OutputStream to, Socket closing) throws IOException {
        try (Socket ignored = closing) {
            from.transferTo(to);
        }
    }

    private interface Work {
        void run() throws IOException;
    }

    private static void daemon(Work work) {
        Thread t = new Thread(() -> {
            try {
                work.run();
            } catch (IOException ignored) {
                // the other end went away
            }
        }, "wcs-stub-relay");
        t.setDaemon(true);
        t.start();
    }
}
