// Stand-in for the game's servers (account, update and file servers), listening on this machine only.
// Accounts: /check/<name`pw> and /reg/<name`pw`unionId> as OfficialLoginUI and RegUI call them.
// Everything else: the files of a folder, with HTTP Range for resumed downloads.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

    private final File root;
    private final int wantedPort;
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final Map<String, String> ranges = new ConcurrentHashMap<>();
    private final AtomicInteger guests = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public GameServer(File root, int port) {
        this.root = root;
        this.wantedPort = port;
    }

    public GameServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + wantedPort, e);
        }
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void addAccount(String name, String pw) {
        accounts.put(name, pw);
    }

    /** Number of requests received for this exact path, e.g. "/update/obb.bin". */
    public int requests(String path) {
        AtomicInteger n = counts.get(path);
        return n == null ? 0 : n.get();
    }

    /** The last Range header received for this path, or null. */
    public String lastRange(String path) {
        return ranges.get(path);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            record(path, range);
            if (!raw.equals(path)) {
                record(raw, range);
            }
            if (raw.startsWith("/check/")) {
                json(ex, check(decode(raw.substring("/check/".length()))));
            } else if (raw.startsWith("/reg/")) {
                json(ex, reg(decode(raw.substring("/reg/".length()))));
            } else {
                file(ex, path, range);
            }
        } finally {
            ex.close();
        }
    }

    private void record(String path, String range) {
        counts.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        if (range != null) {
            ranges.put(path, range);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // "name`pw": code 1 when the account exists with that password.
    private String check(String arg) {
        int i = arg.indexOf('`');
        String name = i < 0 ? arg : arg.substring(0, i);
        String pw = i < 0 ? "" : arg.substring(i + 1);
        boolean ok = !name.isEmpty() && pw.equals(accounts.get(name));
        return "{\"rescode\":\"" + (ok ? "1" : "0") + "\"}";
    }

    // "name`pw`unionId", or "``unionId" for one-click registration.
    private String reg(String arg) {
        int first = arg.indexOf('`');
        int last = arg.lastIndexOf('`');
        String name = first < 0 ? arg : arg.substring(0, first);
        String pw = first < 0 ? "" : (last > first ? arg.substring(first + 1, last) : arg.substring(first + 1));
        if (name.isEmpty() && pw.isEmpty()) {
            pw = randomPassword();
            do {
                name = String.format("guest%04d", guests.incrementAndGet());
            } while (accounts.putIfAbsent(name, pw) != null);
            return answer("0", name, pw);
        }
        if (name.matches("\\d+")) {
            return "{\"rescode\":\"1\"}";
        }
        if (!name.matches("[A-Za-z0-9]+")) {
            return "{\"rescode\":\"2\"}";
        }
        if (accounts.putIfAbsent(name, pw) != null) {
            return "{\"rescode\":\"4\"}";
        }
        return answer("0", name, pw);
    }

    private String randomPassword() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    private static String answer(String code, String name, String pw) {
        return "{\"rescode\":\"" + code + "\",\"name\":" + quote(name) + ",\"pw\":" + quote(pw) + "}";
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void file(HttpExchange ex, String path, String range) throws IOException {
        File base = root.getCanonicalFile();
        File f = new File(base, path).getCanonicalFile();
        if (!f.getPath().startsWith(base.getPath() + File.separator) || !f.isFile()) {
            status(ex, 404);
            return;
        }
        long length = f.length();
        long from = 0;
        long to = length - 1;
        int code = 200;
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches()) {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    to = Math.min(Long.parseLong(m.group(2)), length - 1);
                }
                if (from >= length || from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    status(ex, 416);
                    return;
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            }
        }
        long count = to - from + 1;
        String type = URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(code, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    private static void status(HttpExchange ex, int code) throws IOException {
        ex.sendResponseHeaders(code, -1);
    }
}
