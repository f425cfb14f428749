/*
 * Stand-in for the app's backend (the real one can't be had here): a small HTTP server on this
 * machine, built on the JDK's com.sun.net.httpserver. It does the work of every path the app calls
 * on an in-memory store seeded from stubs/server/seed.json. Each reply is JSON
 * {"resultCode":0,"message":"…","datas":…}; a refusal is a non-zero resultCode with its message.
 * stubs/run starts it on port 8090; tests start it in their own JVM on a free port.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** Answers one path; returns the reply's datas, or throws Refused. */
    interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A refusal: the reply carries this code and message. */
    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its form fields (query string, form body or multipart text) and files. */
    static class Call {
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        String cookie = "";
        /** The address the request came from. */
        String remoteAddress = "";
        /** The signed-in user of the session the cookie names, or null. */
        JSONObject user;
        /** A session started by this call, sent back as its cookie. */
        String newSession;

        JSONObject requireUser() {
            if (user == null) {
                throw new Refused(2, "请先登录");
            }
            return user;
        }

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        long number(String name) {
            try {
                return Long.parseLong(param(name).trim());
            } catch (NumberFormatException e) {
                throw new Refused(1, "参数错误：" + name);
            }
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> paths = new HashMap<String, Handler>();
    private final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
    private final File filesDir;
    private long nextId = 1000;

    /** Parts of files being uploaded, by customer, file name and queue time. */
    private final Map<String, byte[][]> pendingParts = new HashMap<String, byte[][]>();

    /** Signed-in users by session id. */
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();

    /** Plain (not JSON) handlers by path prefix, such as stored files served as bytes. */
    private final Map<String, com.sun.net.httpserver.HttpHandler> rawPaths = new HashMap<String, com.sun.net.httpserver.HttpHandler>();

    private StubServer(int port, File seed) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        for (java.util.Iterator<String> names = data.keys(); names.hasNext(); ) {
            String table = names.next();
            tables.put(table, data.getJSONArray(table));
        }
        filesDir = Files.createTempDirectory("stub-server-files").toFile();
        paths.put("/do/customer/file/customerFile-upload", this::customerFileUpload);
        AccountPaths.register(this);
        RegisterPaths.register(this);
        RegionPaths.register(this);
        PhotoPaths.register(this);
        PersonalPaths.register(this);
        PerformancePaths.register(this);
        PeerPaths.register(this);
        CustomerPaths.register(this);
        ProcessPaths.register(this);
        MaterialPaths.register(this);
        CheckNumberPaths.register(this);
        InstitutionPaths.register(this);
        ApplyPaths.register(this);
        UploadPaths.register(this);
        SmartPaths.register(this);
        HistoryPaths.register(this);
        OrderPaths.register(this);
        MessagePaths.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        rawPaths.forEach(http::createContext);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts the server on this machine; port 0 takes a free one. */
    public static StubServer start(int port) throws Exception {
        return new StubServer(port, new File("stubs/server/seed.json"));
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The rows of one table of the store (the live array). */
    public synchronized JSONArray table(String name) {
        JSONArray rows = tables.get(name);
        if (rows == null) {
            rows = new JSONArray();
            tables.put(name, rows);
        }
        return rows;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String reply;
        try {
            Call call = read(exchange);
            Handler handler = paths.get(exchange.getRequestURI().getPath());
            if (handler == null) {
                throw new Refused(404, "没有这个接口：" + exchange.getRequestURI().getPath());
            }
            Object datas;
            synchronized (this) {
                Matcher session = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(call.cookie);
                call.user = session.find() ? sessions.get(session.group(1)) : null;
                datas = handler.handle(call);
                if (call.newSession != null) {
                    sessions.put(call.newSession, call.user);
                    exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + call.newSession + "; Path=/");
                }
            }
            reply = reply(0, "成功", datas);
        } catch (Refused refused) {
            reply = reply(refused.code, refused.getMessage(), null);
        } catch (Exception e) {
            reply = reply(500, "服务器错误：" + e, null);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String reply(int code, String message, Object datas) {
        try {
            return new JSONObject().put("resultCode", code).put("message", message)
                    .put("datas", datas == null ? "" : datas).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Call read(HttpExchange exchange) throws IOException {
        Call call = new Call();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        call.cookie = cookie == null ? "" : cookie.trim();
        call.remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
        decodeForm(exchange.getRequestURI().getRawQuery(), call.params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=([^;]+)").matcher(type == null ? "" : type);
        if (boundary.find()) {
            readMultipart(body, boundary.group(1).trim(), call);
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), call.params);
        }
        return call;
    }

    private static void decodeForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Splits a multipart body at its delimiters: text parts become params, file parts files. */
    private static void readMultipart(byte[] body, String boundary, Call call) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                int end = Math.max(headersEnd + 4, next - 2);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    if (headers.toLowerCase().contains("filename=")) {
                        call.files.put(name.group(1), content);
                    } else {
                        call.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    long newId() {
        return ++nextId;
    }

    void put(String path, Handler handler) {
        paths.put(path, handler);
    }

    /** Serves every path under the prefix with a plain handler, which writes the whole reply. */
    void putRaw(String prefix, com.sun.net.httpserver.HttpHandler handler) {
        rawPaths.put(prefix, handler);
    }

    /** Starts a session for the user; the reply sets its cookie. */
    static void startSession(Call call, JSONObject user) {
        call.user = user;
        call.newSession = java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /** The first row of the table whose field equals the value, or null. */
    public JSONObject find(String table, String field, Object value) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && String.valueOf(value).equals(row.opt(field) == null ? null : String.valueOf(row.opt(field)))) {
                return row;
            }
        }
        return null;
    }

    /** A copy of the row without the fields named. */
    static JSONObject without(JSONObject row, String... fields) throws Exception {
        JSONObject copy = new JSONObject(row.toString());
        for (String field : fields) {
            copy.remove(field);
        }
        return copy;
    }

    /**
     * One part of a customer's file. A part must come in a signed-in session and hold exactly the
     * packageSize bytes it announces (subKit NO otherwise); once every part of the file has come,
     * the whole file is written and listed as the customer's file (fullKit YES).
     */
    private Object customerFileUpload(Call call) throws Exception {
        if (call.user == null) {
            throw new Refused(399, "登录已失效，请重新登录");
        }
        int count = (int) call.number("packageCount");
        int number = (int) call.number("packageNo");
        long fileSize = call.number("fileSize");
        byte[] data = call.files.get("Filedata");
        JSONObject datas = new JSONObject().put("subKit", "NO").put("fullKit", "NO");
        if (data == null || number < 0 || number >= count || data.length != Math.max(0, call.number("packageSize"))) {
            return datas;
        }
        String key = call.param("customerId") + "/" + call.param("fileName") + "/" + call.param("queueTime");
        byte[][] parts = pendingParts.computeIfAbsent(key, k -> new byte[count][]);
        parts[number] = data;
        datas.put("subKit", "YES");
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            if (part == null) {
                return datas;
            }
            whole.write(part);
        }
        pendingParts.remove(key);
        if (whole.size() != fileSize) {
            throw new Refused(399, "文件不完整");
        }
        long id = newId();
        File stored = new File(filesDir, id + "_" + new File(call.param("fileName")).getName());
        Files.write(stored.toPath(), whole.toByteArray());
        table("customerFile").put(new JSONObject()
                .put("id", id)
                .put("customerId", call.param("customerId"))
                .put("fileName", call.param("fileName"))
                .put("fileType", call.param("fileType"))
                .put("fileSize", fileSize)
                .put("createTime", System.currentTimeMillis())
                .put("path", stored.getPath()));
        return datas.put("fullKit", "YES");
    }

    /** Ends the session the call's cookie names; the call has no user after it. */
    void endSession(Call call) {
        Matcher session = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(call.cookie);
        if (session.find()) {
            sessions.remove(session.group(1));
        }
        call.user = null;
    }
}
