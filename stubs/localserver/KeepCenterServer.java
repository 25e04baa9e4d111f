/*
 * Stand-in for the KeepCenter WebSocket server, on its own port next to LocalServers (18081).
 * It accepts GET /keepcenter/<domain>.<app>/<token>?sig_kv=…&signature=… when the signature
 * matches the path under the configured hash key, answers pings, and answers every CALL frame
 * that carries a request-id with a RESULT frame whose JSON body holds the items queued here for
 * the caller's uid (the "uid" header). A frame asking for an ACK gets one. Frames received are
 * recorded in order.
 */
package localserver;

import com.telnevex.commons.keepcenter.KeepCenterUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KeepCenterServer {
    public static final int PORT = LocalServers.PORT + 1;
    /** Must equal libShared.Connection.HashKey in the app's config. */
    public static volatile String hashKey = "local-keepcenter-key";
    /** Items (JSON texts) waiting per uid; a CALL from that uid receives and clears them. */
    public static final Map<String, List<String>> pendingItems = new ConcurrentHashMap<>();
    /** Arrival time (ms) of every connection request, refused ones included. */
    public static final List<Long> handshakes = new CopyOnWriteArrayList<>();
    /** Text of every frame received, in order. */
    public static final List<String> frames = new CopyOnWriteArrayList<>();

    private static ServerSocket serverSocket;

    private KeepCenterServer() {
    }

    /** Like LocalServers.start: a socket another sandbox of this JVM opened is closed first. */
    static synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        Object other = System.getProperties().get(KeepCenterServer.class.getName());
        if (other instanceof ServerSocket) {
            try {
                ((ServerSocket) other).close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        for (int attempt = 0; serverSocket == null; attempt++) {
            try {
                serverSocket = new ServerSocket(PORT, 16, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                if (attempt >= 240) {
                    throw new IllegalStateException("cannot listen on port " + PORT, e);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            }
        }
        System.getProperties().put(KeepCenterServer.class.getName(), serverSocket);
        Thread acceptor = new Thread(KeepCenterServer::acceptLoop, "keepcenter-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void acceptLoop() {
        while (true) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "keepcenter-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            Map<String, String> headers = new HashMap<>();
            String requestLine = readLine(in);
            handshakes.add(System.currentTimeMillis());
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            String key = headers.get("sec-websocket-key");
            if (key == null || !validTarget(requestLine)) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(sha1(key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            while (true) {
                int first = in.readUnsignedByte();
                int opcode = first & 0x0F;
                byte[] payload = readPayload(in);
                if (opcode == 0x8) {
                    writeFrame(out, 0x8, payload);
                    return;
                } else if (opcode == 0x9) {
                    writeFrame(out, 0xA, payload);
                } else if (opcode == 0x1 || opcode == 0x2) {
                    String text = new String(payload, StandardCharsets.UTF_8);
                    frames.add(text);
                    String reply = answer(text);
                    if (reply != null) {
                        writeFrame(out, 0x1, reply.getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    /** "GET /keepcenter/<sub>?sig_kv=..&signature=.. HTTP/1.1" with the signature of sub. */
    private static boolean validTarget(String requestLine) {
        String[] parts = requestLine.split(" ");
        if (parts.length < 2 || !parts[1].startsWith("/keepcenter/") || !parts[1].contains("?")) {
            return false;
        }
        String sub = parts[1].substring("/keepcenter/".length(), parts[1].indexOf('?'));
        String signature = null;
        for (String pair : parts[1].substring(parts[1].indexOf('?') + 1).split("&")) {
            if (pair.startsWith("signature=")) {
                signature = URLDecoder.decode(pair.substring("signature=".length()), StandardCharsets.UTF_8);
            }
        }
        return KeepCenterUtils.sign(sub, KeepCenterUtils.toSecretKey(hashKey)).equals(signature);
    }

    /** The reply to one client frame, or null for none. */
    private static String answer(String text) {
        String[] lines = text.split("\n", -1);
        String command = lines[0];
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length && !lines[i].isEmpty(); i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
            }
        }
        String requestId = headers.get("request-id");
        if (!"CALL".equals(command) || requestId == null) {
            return null;
        }
        List<String> items = pendingItems.remove(String.valueOf(headers.get("uid")));
        String body = "{\"meta\":{\"code\":200},\"data\":{\"items\":["
                + (items == null ? "" : String.join(",", items)) + "]}}";
        String reply = "yes".equals(headers.get("require-ack")) ? "ACK" : "RESULT";
        return reply + "\nrequest-id:" + requestId + "\ncontent-type:application/json\n\n" + body + "\n\u0000";
    }

    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    private static byte[] readPayload(DataInputStream in) throws IOException {
        int second = in.readUnsignedByte();
        boolean masked = (second & 0x80) != 0;
        long length = second & 0x7F;
        if (length == 126) {
            length = in.readUnsignedShort();
        } else if (length == 127) {
            length = in.readLong();
        }
        byte[] mask = new byte[4];
        if (masked) {
            in.readFully(mask);
        }
        byte[] payload = new byte[(int) length];
        in.readFully(payload);
        if (masked) {
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
        }
        return payload;
    }

    private static synchronized void writeFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        out.write(0x80 | opcode);
        if (payload.length < 126) {
            out.write(payload.length);
        } else if (payload.length < 65536) {
            out.write(126);
            out.write(payload.length >> 8);
            out.write(payload.length & 0xFF);
        } else {
            out.write(127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                out.write((int) (((long) payload.length) >> shift) & 0xFF);
            }
        }
        out.write(payload);
        out.flush();
    }

    private static byte[] sha1(String text) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.US_ASCII));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
