/*
 * StubServer: a small working replacement for the app's HTTP server, used by the README's start
 * command so the app can be run and tried locally. It is NOT the real server: it keeps logins,
 * click counts and device records in memory only, serves the menu and loan products from
 * menu.json and products.json in its data folder, and checks nothing beyond what is written below.
 *
 * Run (JDK 17, no libraries):  java stubs/server/StubServer.java <port> <h5Base> [dataDir]
 * dataDir defaults to the folder holding this source file (else stubs/server).
 *
 * Every endpoint takes a form-encoded POST body (UTF-8) and answers
 * {"code":0,"msg":"","data":...}; on failure a non-zero code, a message and data null.
 * The signed-in token arrives in the request header "token".
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
    static String h5Base;
    static Path dataDir;
    static final Map<String, String> tokens = new ConcurrentHashMap<>();      // token -> mobile
    static final Map<String, AtomicInteger> clicks = new ConcurrentHashMap<>();
    static final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<>());
    static final AtomicInteger photoCount = new AtomicInteger();

    /** A failure answered as {"code":code,"msg":msg,"data":null}. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs/server/StubServer.java <port> <h5Base> [dataDir]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        h5Base = args[1].replaceAll("/+$", "");
        dataDir = args.length > 2 ? Paths.get(args[2]) : defaultDataDir();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("StubServer listening on http://127.0.0.1:" + port);
    }

    static Path defaultDataDir() {
        try {
            Path src = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (src.getParent() != null) return src.getParent();
        } catch (Exception ignored) { }
        String f = System.getProperty("jdk.launcher.sourcefile");
        if (f != null && Paths.get(f).toAbsolutePath().getParent() != null) return Paths.get(f).toAbsolutePath().getParent();
        return Paths.get("stubs/server");
    }

    static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Map<String, Object> env = new LinkedHashMap<>();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            form.putAll(parseForm(body));
            Object data = route(ex.getRequestURI().getPath(), form, ex.getRequestHeaders().getFirst("token"));
            env.put("code", 0); env.put("msg", ""); env.put("data", data);
        } catch (Fail f) {
            if (f.code == 404) status = 404;
            env.put("code", f.code); env.put("msg", f.getMessage()); env.put("data", null);
        } catch (Exception e) {
            status = 500;
            env.put("code", 500); env.put("msg", "server error: " + e); env.put("data", null);
        }
        byte[] out = toJson(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static Object route(String path, Map<String, String> f, String token) throws IOException {
        switch (path) {
            case "/public/menu/item/list": {
                Object apps = readJson("menu.json");
                Object byOs = apps instanceof Map ? ((Map<?, ?>) apps).get(f.getOrDefault("appName", "")) : null;
                Object items = byOs instanceof Map ? ((Map<?, ?>) byOs).get(f.getOrDefault("os", "")) : null;
                return items instanceof List ? items : new ArrayList<>();
            }
            case "/public/user/login": {
                String mobile = f.getOrDefault("mobile", ""), password = f.getOrDefault("password", "");
                if (!mobile.matches("^1[3-9]\\d{9}$") || password.isEmpty())
                    throw new Fail(1001, "手机号或密码不正确");
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(t, mobile);
                return map("token", t, "loginName", mobile, "vipLevel", 0);
            }
            case "/public/user/getAvoidLoginUrl": {
                if (token == null || !tokens.containsKey(token)) throw new Fail(401, "请先登录");
                return map("returnPath", h5Base + "/avoidLogin?serviceType=" + enc(f.getOrDefault("serviceType", ""))
                        + "&returnPath=" + enc(f.getOrDefault("returnPath", "")) + "&token=" + token);
            }
            case "/public/loanMarket/listByType": {
                Object all = readJson("products.json");
                Object list = all instanceof Map ? ((Map<?, ?>) all).get(f.getOrDefault("type", "")) : null;
                List<Object> out = new ArrayList<>();
                if (list instanceof List) for (Object o : (List<?>) list) {
                    Map<String, Object> p = new LinkedHashMap<>();
                    ((Map<?, ?>) o).forEach((k, v) -> p.put(String.valueOf(k), v));
                    if (p.get("jumpUrl") instanceof String && ((String) p.get("jumpUrl")).startsWith("/"))
                        p.put("jumpUrl", h5Base + p.get("jumpUrl"));
                    out.add(p);
                }
                return out;
            }
            case "/public/loanMarket/countClick": {
                String loanId = f.getOrDefault("loanId", "").trim(), pos = f.getOrDefault("adPosition", "").trim();
                if (loanId.isEmpty()) throw new Fail(1002, "loanId is required");
                int n = clicks.computeIfAbsent(loanId + "|" + pos, k -> new AtomicInteger()).incrementAndGet();
                return map("loanId", numOrString(loanId), "adPosition", numOrString(pos), "count", n);
            }
            case "/public/id/card/holdingIdCard": {
                String b64 = f.getOrDefault("holdingIdCardBase64", "").replace(' ', '+'); // an unencoded '+' arrives as ' '
                if (b64.startsWith("data:") && b64.contains(",")) b64 = b64.substring(b64.indexOf(',') + 1);
                byte[] img;
                try { img = Base64.getMimeDecoder().decode(b64); } catch (IllegalArgumentException e) { img = new byte[0]; }
                if (img.length < 2 || (img[0] & 0xFF) != 0xFF || (img[1] & 0xFF) != 0xD8)
                    throw new Fail(1003, "holdingIdCardBase64 must be a base64-encoded JPEG");
                Path file = Paths.get(System.getProperty("java.io.tmpdir"),
                        "stubserver-holdingIdCard-" + photoCount.incrementAndGet() + ".jpg");
                Files.write(file, img);
                return map("size", img.length);
            }
            case "/public/user/addDeviceInfo":
                devices.add(f);
                return map("count", devices.size());
            default:
                throw new Fail(404, "not found: " + path);
        }
    }

    // ---- helpers ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Object numOrString(String s) { return s.matches("-?\\d{1,18}") ? (Object) Long.parseLong(s) : s; }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) { throw new Fail(400, "malformed form body"); }
        }
        return m;
    }

    static Object readJson(String name) throws IOException {
        return new JsonReader(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8)).read();
    }

    static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object o) {
        if (o == null) sb.append("null");
        else if (o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep); sep = ",";
                write(sb, String.valueOf(e.getKey())); sb.append(':'); write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object v : (Collection<?>) o) { sb.append(sep); sep = ","; write(sb, v); }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** Minimal recursive-descent JSON reader: objects, arrays, strings, numbers, booleans, null. */
    static class JsonReader {
        final String s;
        int i;
        JsonReader(String s) { this.s = s; }

        Object read() { Object v = value(); ws(); if (i != s.length()) throw err("trailing text"); return v; }

        Object value() {
            ws();
            if (i >= s.length()) throw err("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (peek('}')) return m;
                do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (peek(']')) return l;
                do { l.add(value()); ws(); } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw err("unexpected character");
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw err("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e); // \" \\ \/
                }
            }
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        boolean peek(char c) { if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        void expect(char c) { if (!peek(c)) throw err("expected '" + c + "'"); }
        RuntimeException err(String m) { return new IllegalArgumentException("JSON: " + m + " at " + i); }
    }
}
