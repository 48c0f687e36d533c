package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the report ("infoc") server. HTTP: POST /c/v2/ takes one packet, POST /bulk/v2/ a
 * gzip of packets end to end; TCP: one packet as a 16-byte IV and the packet under AES/CTR with the
 * key it is given, answered by one length byte and the reply text. Each packet's header
 * (u16 size, u8 1, i32 seq, u16 2, u32 CRC32 of the payload, little-endian) is checked, its
 * payload decoded with the event definitions of the kfmt.dat it is given, and kept. The reply is
 * {"code":1} when every packet checks, else {"code":0,"msg":...}.
 */
public final class ReportServer implements HttpHandler {

    /** One packet as received: the common fields and the event's table and fields. */
    public static final class Packet {
        public final String via;
        public final int seq;
        public final Map<String, Object> common;
        public final String table;
        public final Map<String, Object> fields;

        Packet(String via, int seq, Map<String, Object> common, String table, Map<String, Object> fields) {
            this.via = via;
            this.seq = seq;
            this.common = common;
            this.table = table;
            this.fields = fields;
        }
    }

    private static final class Def {
        final String name;
        final List<String[]> columns = new ArrayList<>();

        Def(String name) {
            this.name = name;
        }
    }

    private final Map<Integer, Def> defs = new LinkedHashMap<>();
    private final byte[] key;
    private final List<Packet> packets = Collections.synchronizedList(new ArrayList<>());
    private final List<String> rejected = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket socket;

    public ReportServer(File kfmt, byte[] key) throws IOException {
        this.key = key;
        for (String line : Files.readAllLines(kfmt.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.split(":", 3);
            if (parts.length < 2) {
                continue;
            }
            Def def = new Def(parts[0]);
            if (parts.length > 2 && !parts[2].isEmpty()) {
                for (String column : parts[2].split(",")) {
                    def.columns.add(column.split("=", 2));
                }
            }
            defs.put(Integer.parseInt(parts[1].trim()), def);
        }
    }

    public List<Packet> packets() {
        synchronized (packets) {
            return new ArrayList<>(packets);
        }
    }

    /** Why packets were turned down, one line each. */
    public List<String> rejected() {
        synchronized (rejected) {
            return new ArrayList<>(rejected);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = answer(false, "POST only");
        } else if (path.equals("/c/v2/")) {
            reply = answer(take("c", body), "bad packet");
        } else if (path.equals("/bulk/v2/")) {
            byte[] batch;
            try (InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(body))) {
                batch = in.readAllBytes();
            } catch (IOException e) {
                rejected.add("bulk: not gzip");
                batch = null;
            }
            reply = answer(batch != null && takeAll(batch), "bad batch");
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Listens for the encrypted uploads on port of the stand-in servers' address (-Dstubs.ip) until stop(). */
    public void startSocket(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName(System.getProperty("stubs.ip", "127.0.0.1")));
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    client.setSoTimeout(10000);
                    String reply = answer(readEncrypted(new DataInputStream(client.getInputStream())), "bad packet");
                    byte[] text = reply.getBytes(StandardCharsets.UTF_8);
                    OutputStream os = client.getOutputStream();
                    os.write(text.length);
                    os.write(text);
                    os.flush();
                } catch (IOException e) {
                    // closed by stop(), or a client that went away
                }
            }
        }, "report-socket");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    private boolean readEncrypted(DataInputStream in) throws IOException {
        byte[] iv = new byte[16];
        in.readFully(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] sizeBytes = new byte[2];
            in.readFully(sizeBytes);
            byte[] plainSize = cipher.update(sizeBytes);
            int size = (plainSize[0] & 0xff) | (plainSize[1] & 0xff) << 8;
            if (size < 13) {
                rejected.add("tcp: size " + size);
                return false;
            }
            byte[] rest = new byte[size - 2];
            in.readFully(rest);
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            packet.write(plainSize);
            packet.write(cipher.doFinal(rest));
            return take("tcp", packet.toByteArray());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            rejected.add("tcp: " + e);
            return false;
        }
    }

    private static String answer(boolean ok, String why) {
        return ok ? "{\"code\":1}" : "{\"code\":0,\"msg\":\"" + why + "\"}";
    }

    private boolean takeAll(byte[] batch) {
        ByteBuffer buf = ByteBuffer.wrap(batch).order(ByteOrder.LITTLE_ENDIAN);
        boolean ok = batch.length > 0;
        while (buf.remaining() >= 2) {
            int size = buf.getShort(buf.position()) & 0xffff;
            if (size < 13 || size > buf.remaining()) {
                rejected.add("bulk: size " + size + " with " + buf.remaining() + " left");
                return false;
            }
            byte[] one = new byte[size];
            buf.get(one);
            ok &= take("bulk", one);
        }
        return ok && !buf.hasRemaining();
    }

    /** Checks one packet's header and CRC and keeps it decoded. */
    private boolean take(String via, byte[] packet) {
        ByteBuffer buf = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        if (packet.length < 13) {
            rejected.add(via + ": short packet");
            return false;
        }
        int size = buf.getShort() & 0xffff;
        byte one = buf.get();
        int seq = buf.getInt();
        short two = buf.getShort();
        long crc = buf.getInt() & 0xffffffffL;
        if (size != packet.length || one != 1 || two != 2) {
            rejected.add(via + ": header size=" + size + " len=" + packet.length + " " + one + "/" + two);
            return false;
        }
        CRC32 check = new CRC32();
        check.update(packet, 13, packet.length - 13);
        if (check.getValue() != crc) {
            rejected.add(via + ": crc");
            return false;
        }
        try {
            int commonIndex = buf.getShort() & 0xffff;
            Def commonDef = defs.get(commonIndex);
            if (commonDef == null) {
                rejected.add(via + ": unknown common index " + commonIndex);
                return false;
            }
            Map<String, Object> common = read(buf, commonDef.columns);
            int index = buf.getShort() & 0xffff;
            Def def = defs.get(index);
            String table;
            Map<String, Object> fields;
            if (def != null) {
                table = def.name;
                fields = read(buf, def.columns);
            } else if (index >= 83 && index <= 87) {
                table = String.valueOf(index);
                fields = read(buf, fixedColumns(index));
            } else {
                rejected.add(via + ": unknown event index " + index);
                return false;
            }
            if (buf.hasRemaining()) {
                rejected.add(via + ": " + buf.remaining() + " bytes after " + table);
                return false;
            }
            packets.add(new Packet(via, seq, common, table, fields));
            return true;
        } catch (RuntimeException e) {
            rejected.add(via + ": " + e);
            return false;
        }
    }

    /** The events the client writes without a kfmt.dat line. */
    private static List<String[]> fixedColumns(int index) {
        List<String[]> columns = new ArrayList<>();
        switch (index) {
            case 85:
                columns.add(new String[]{"err_code", "int"});
                columns.add(new String[]{"msg", "string"});
                break;
            case 86:
                columns.add(new String[]{"activity_name", "string"});
                columns.add(new String[]{"resume_time", "long"});
                columns.add(new String[]{"pause_time", "long"});
                break;
            case 87:
                columns.add(new String[]{"expid", "string"});
                columns.add(new String[]{"event", "string"});
                columns.add(new String[]{"msg", "string"});
                break;
            default:
                columns.add(new String[]{"extra", "string"});
                break;
        }
        return columns;
    }

    private static Map<String, Object> read(ByteBuffer buf, List<String[]> columns) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String[] column : columns) {
            Object value;
            switch (column[1]) {
                case "byte":
                    value = (long) buf.get();
                    break;
                case "short":
                    value = (long) buf.getShort();
                    break;
                case "int":
                    value = (long) buf.getInt();
                    break;
                case "long":
                    value = buf.getLong();
                    break;
                default:
                    byte[] text = new byte[buf.getShort() & 0xffff];
                    buf.get(text);
                    value = new String(text, StandardCharsets.UTF_8);
                    break;
            }
            values.put(column[0], value);
        }
        return values;
    }
}
