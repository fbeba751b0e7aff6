// The StoreApi members of the shop API replacement (ShopServer) for what the web pages' bridge asks for:
// upload tokens for a logged-in user, and the upload endpoint their "action" names, which checks the
// token in the Authorization header against the signed-in user, takes the multipart file and keeps it
// in memory (s.data "uploads").
package shopserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class BridgeMembers {

    /** Seconds an upload token stays valid. */
    static final int UPLOAD_TOKEN_SECONDS = 3600;

    private BridgeMembers() {
    }

    static void register(final ShopServer s) {
        s.on("getUploadToken", c -> issueUploadToken(s, c.user(), ""));
        s.on("getUploadTokenByScope", c -> issueUploadToken(s, c.user(), c.param("scope")));
        s.on("upload", c -> {
            JSONObject grant = c.authorization == null ? null : section(s, "uploadTokens").optJSONObject(c.authorization);
            if (grant == null || grant.getLong("expiresAt") < System.currentTimeMillis()) {
                throw new ShopServer.Failure(401, "上传凭证无效");
            }
            // Only the signed-in user the token was issued to may upload with it.
            if (c.user().getInt("uid") != grant.getInt("uid")) {
                throw new ShopServer.Failure(403, "上传凭证不属于当前用户");
            }
            Map<String, Part> parts = multipart(c.contentType, c.body);
            Part file = parts.get("file");
            if (file == null || file.filename == null || file.data.length == 0) {
                throw new ShopServer.Failure(400, "没有上传文件");
            }
            String key = parts.containsKey("key") ? parts.get("key").text() : "";
            if (key.isEmpty()) {
                // No key given: the file is named by its content, under the token's scope.
                String name = file.filename;
                int dot = name.lastIndexOf('.');
                String scope = grant.optString("scope");
                key = (scope.isEmpty() ? "files" : scope) + "/" + md5(file.data) + (dot >= 0 ? name.substring(dot) : "");
            }
            JSONObject uploads = section(s, "uploads");
            JSONObject existing = uploads.optJSONObject(key);
            // Another user may not overwrite a stored file with other content (the same content is the same file).
            if (existing != null && !existing.getString("md5").equals(md5(file.data))
                    && existing.getInt("uid") != grant.getInt("uid")) {
                throw new ShopServer.Failure(409, "文件已存在");
            }
            uploads.put(key, new JSONObject().put("uid", grant.getInt("uid")).put("name", file.filename)
                    .put("size", file.data.length).put("md5", md5(file.data))
                    .put("content", Base64.getEncoder().encodeToString(file.data)));
            String baseUrl = s.baseUrl() + "/files/";
            return new JSONObject().put("base_url", baseUrl).put("key", key).put("url", baseUrl + key);
        });
    }

    private static JSONObject issueUploadToken(ShopServer s, JSONObject user, String scope) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        section(s, "uploadTokens").put(token, new JSONObject().put("uid", user.getInt("uid")).put("scope", scope)
                .put("expiresAt", System.currentTimeMillis() + UPLOAD_TOKEN_SECONDS * 1000L));
        return new JSONObject().put("upload_token", token).put("expires", UPLOAD_TOKEN_SECONDS)
                .put("action", s.baseUrl() + "/api/upload");
    }

    private static JSONObject section(ShopServer s, String name) throws JSONException {
        JSONObject section = s.data.optJSONObject(name);
        if (section == null) {
            section = new JSONObject();
            s.data.put(name, section);
        }
        return section;
    }

    /** One field of a multipart/form-data body. */
    static final class Part {
        String filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Splits a multipart/form-data body at its boundary into its named fields. */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0 || !contentType.startsWith("multipart/form-data")) {
            throw new ShopServer.Failure(400, "不是文件上传");
        }
        String boundary = contentType.substring(at + "boundary=".length()).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        Map<String, Part> parts = new HashMap<String, Part>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length;
            if (from + 1 < body.length && body[from] == '-' && body[from + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, from);
            if (next < 0) {
                throw new ShopServer.Failure(400, "上传内容不完整");
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), from);
            if (headersEnd < 0 || headersEnd > next) {
                throw new ShopServer.Failure(400, "上传内容不完整");
            }
            String headers = new String(body, from, headersEnd - from, StandardCharsets.UTF_8);
            Part part = new Part();
            part.filename = headerValue(headers, "filename");
            // The field's content ends with the CRLF before the next delimiter.
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headerValue(headers, "name");
            if (name != null) {
                parts.put(name, part);
            }
            start = next;
        }
        return parts;
    }

    private static String headerValue(String headers, String attribute) {
        String marker = " " + attribute + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + attribute + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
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

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
