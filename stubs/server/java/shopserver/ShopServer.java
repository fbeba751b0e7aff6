// Stand-in for the shop's back end, which can't be had: a small HTTP server on 127.0.0.1 that
// StoreApi's base URL is pointed at. It keeps its state in memory, seeded from the JSON files in
// stubs/server/data (their top-level keys merged into one object), and answers each StoreApi member at /api/<member> in the JSON shapes that
// the app's parsers read, and each uploaded file at /files/<key>. Errors answer a 4xx status with {"msg": ...}.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ShopServer {

    /** A failed request: answered with its HTTP status and {"msg": message}. */
    public static class Failure extends RuntimeException {
        final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: its parameters (query and form), its raw body, its Authorization header and the user its OI-AUTH token names. */
    public class Call {
        public final Map<String, String> params;
        public final byte[] body;
        public final String contentType;
        public final String authorization;
        final String token;

        Call(Map<String, String> params, byte[] body, String contentType, String authorization, String token) {
            this.params = params;
            this.body = body;
            this.contentType = contentType;
            this.authorization = authorization;
            this.token = token;
        }

        public String param(String name) {
            String value = params.get(name);
            if (value == null) {
                throw new Failure(400, "缺少参数" + name);
            }
            return value;
        }

        public int intParam(String name) {
            return Integer.parseInt(param(name));
        }

        /** The logged-in user, or 401 when the token is missing or unknown. */
        public JSONObject user() {
            Integer uid = token == null ? null : tokens.get(token);
            if (uid == null) {
                throw new Failure(401, "请先登录");
            }
            return users.get(uid);
        }
    }

    public interface Handler {
        Object handle(Call call) throws JSONException;
    }

    final JSONObject data;
    final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
    final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private HttpServer http;

    public ShopServer() throws IOException, JSONException {
        this(new File(System.getProperty("shopserver.data", "stubs/server/data")));
    }

    public ShopServer(File dataDir) throws IOException, JSONException {
        data = new JSONObject();
        File[] files = dataDir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            JSONObject part = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, part.get(key));
            }
        }
        JSONArray seededUsers = data.getJSONArray("users");
        for (int i = 0; i < seededUsers.length(); i++) {
            JSONObject user = seededUsers.getJSONObject(i);
            users.put(user.getInt("uid"), user);
        }
        Members.register(this);
    }

    public void on(String member, Handler handler) {
        handlers.put(member, handler);
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public ShopServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.createContext("/files/", this::file);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Issues a new session token for the user. */
    public String newToken(int uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith("/api/") || !handlers.containsKey(path.substring(5))) {
                throw new Failure(404, "没有这个接口");
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] bytes = readAll(exchange.getRequestBody());
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(bytes, StandardCharsets.UTF_8), params);
            }
            Call call = new Call(params, bytes, contentType, exchange.getRequestHeaders().getFirst("Authorization"),
                    exchange.getRequestHeaders().getFirst("OI-AUTH"));
            Object result;
            synchronized (this) {
                result = handlers.get(path.substring(5)).handle(call);
            }
            body = result == null ? "{}" : result.toString();
        } catch (Failure failure) {
            status = failure.status;
            body = msg(failure.getMessage());
        } catch (RuntimeException | JSONException e) {
            status = 400;
            body = msg("参数错误：" + e.getMessage());
        }
        send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers the bytes of an uploaded file (s.data "uploads") at /files/<key>, as the upload's url names it. */
    private void file(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/files/".length());
        JSONObject upload;
        synchronized (this) {
            JSONObject uploads = data.optJSONObject("uploads");
            upload = uploads == null ? null : uploads.optJSONObject(key);
        }
        if (upload == null) {
            send(exchange, 404, "application/json; charset=utf-8", msg("没有这个文件").getBytes(StandardCharsets.UTF_8));
        } else {
            String type = URLConnection.guessContentTypeFromName(key);
            send(exchange, 200, type == null ? "application/octet-stream" : type, Base64.getDecoder().decode(upload.optString("content")));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String msg(String message) {
        try {
            return new JSONObject().put("msg", message).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
