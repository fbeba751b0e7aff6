// The StoreApi members of the shop API replacement (ShopServer) for log in, registration, codes and passwords.
//
// Users are the server's "users" (start.json: uid, name, phone, email, password, ...); the ones registered here
// are added to them. Every verification code is sent to one phone for one purpose and answered with a ticket;
// it is good once, for 10 minutes, and only together with its phone and ticket. The purposes: register
// (sendVerifyCodeWithAuth/sendVoiceCodeByType type 0), change the bound phone (type 3), log in (type 5, voice
// type 8), bind a phone (sendVerifyCode/sendVoiceCode TYPE_VERIFY) and reset the password (TYPE_FINDPASSWORD).
// The codes sent are kept in s.data "smsCodes" (ticket -> {phone, code, purpose, via, time, used}); a test
// reads the latest with lastCode, as the user reads the SMS.
//
// Throttling of SMS codes sent with sendVerifyCodeWithAuth, per phone (every SMS code counts, sendVerifyCode's too):
// - when two SMS codes went to the phone in the last 10 minutes, the next one answers 428 (the app then
//   offers a voice code, which is not throttled);
// - otherwise an SMS within 60 seconds of the last one to the phone answers 429 (the app then shows the
//   image captcha of requestAccountCode), unless the request carries a captcha answer with its ticket that
//   validateCode accepted; each captcha is good for one send.
// Captchas are kept in s.data "captchas" (ticket -> {answer, validated, used}); the image shows the answer.
//
// E-mails (forgotPassword's reset link, sendVerifyEmail's check) are kept in s.data "mails"
// ({to, kind "reset"/"verify", token, uid, time}); openMailLink does what the mail's link page does.
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class AccountMembers {

    private static final long CODE_LIFE = 10 * 60 * 1000L;
    private static final long SMS_INTERVAL = 60 * 1000L;
    private static final int SMS_PER_WINDOW = 2;
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]+");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 3x5 pixel digits for the captcha image, one row of three bits a line. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    private AccountMembers() {
    }

    static void register(final ShopServer s) {
        s.on("login", c -> {
            String account = c.param("account").trim();
            JSONObject user = findUser(s, account);
            if (user == null || !user.optString("password").equals(c.param("password"))) {
                throw new ShopServer.Failure(400, "账号或密码不对");
            }
            return session(s, user);
        });
        s.on("easeLogin", c -> {
            JSONObject user = findUser(s, c.param("phone"));
            checkCode(s, c, "login");
            if (user == null) {
                throw new ShopServer.Failure(404, "该手机号还没有注册");
            }
            return session(s, user);
        });
        s.on("registerByPhone", c -> {
            String phone = c.param("phone");
            if (findUser(s, phone) != null) {
                throw new ShopServer.Failure(409, "该手机号已经注册，请直接登录");
            }
            String password = password(c.param("password"));
            checkCode(s, c, "register");
            JSONObject user = newUser(s, password);
            user.put("phone", phone).put("name", "用户" + phone.substring(phone.length() - 4));
            return registered(s, user);
        });
        s.on("registerByEmail", c -> {
            String email = c.param("email").trim();
            if (!EMAIL.matcher(email).matches()) {
                throw new ShopServer.Failure(400, "邮箱格式不对");
            }
            if (findUser(s, email) != null) {
                throw new ShopServer.Failure(409, "该邮箱已经注册，请直接登录");
            }
            JSONObject user = newUser(s, password(c.param("password")));
            user.put("email", email).put("name", email.substring(0, email.indexOf('@')));
            return registered(s, user);
        });
        s.on("requestAccountCode", c -> {
            StringBuilder answer = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                answer.append(RANDOM.nextInt(10));
            }
            String ticket = newTicket();
            JSONObject captchas = table(s, "captchas");
            captchas.put(ticket, new JSONObject().put("answer", answer.toString()).put("seq", captchas.length())
                    .put("validated", false).put("used", false).put("time", System.currentTimeMillis()));
            return new JSONObject().put("img", "data:image/png;base64," + captchaImage(answer.toString())).put("ticket", ticket);
        });
        s.on("validateCode", c -> {
            String answer = c.param("code").trim();
            JSONObject captchas = table(s, "captchas");
            for (Iterator<String> it = captchas.keys(); it.hasNext(); ) {
                JSONObject captcha = captchas.getJSONObject(it.next());
                if (!captcha.getBoolean("used") && fresh(captcha) && captcha.getString("answer").equals(answer)) {
                    captcha.put("validated", true);
                    return new JSONObject();
                }
            }
            throw new ShopServer.Failure(400, "图片验证码不对");
        });
        s.on("sendVerifyCodeWithAuth", c -> {
            int type = c.intParam("type");
            String phone = checkPhone(s, c, authPurpose(type));
            long now = System.currentTimeMillis();
            int recent = 0;
            long last = 0;
            JSONObject codes = table(s, "smsCodes");
            for (Iterator<String> it = codes.keys(); it.hasNext(); ) {
                JSONObject sent = codes.getJSONObject(it.next());
                if (sent.getString("phone").equals(phone) && "sms".equals(sent.getString("via")) && fresh(sent)) {
                    recent++;
                    last = Math.max(last, sent.getLong("time"));
                }
            }
            if (recent >= SMS_PER_WINDOW) {
                throw new ShopServer.Failure(428, "短信验证码发送次数过多，请使用免费语音验证码");
            }
            if (now - last < SMS_INTERVAL && !passCaptcha(s, c.params.get("code"), c.params.get("ticket"))) {
                throw new ShopServer.Failure(429, "验证码发送太频繁，请输入图片验证码");
            }
            return sendCode(s, phone, authPurpose(type), "sms");
        });
        s.on("sendVoiceCodeByType", c -> {
            String purpose = authPurpose(c.intParam("type"));
            return sendCode(s, checkPhone(s, c, purpose), purpose, "voice");
        });
        s.on("sendVerifyCode", c -> {
            String purpose = verifyPurpose(c.intParam("type"));
            return sendCode(s, checkPhone(s, c, purpose), purpose, "sms");
        });
        s.on("sendVoiceCode", c -> {
            String purpose = verifyPurpose(c.intParam("type"));
            return sendCode(s, checkPhone(s, c, purpose), purpose, "voice");
        });
        s.on("verifyPhone", c -> {
            JSONObject user = c.user();
            checkPhone(s, c, "bind");
            checkCode(s, c, "bind");
            user.put("phone", c.param("phone"));
            return new JSONObject();
        });
        s.on("changePhone", c -> {
            JSONObject user = c.user();
            checkPhone(s, c, "change");
            checkCode(s, c, "change");
            user.put("phone", c.param("phone"));
            return new JSONObject();
        });
        s.on("resetPassword", c -> {
            JSONObject user = findUser(s, c.param("phone"));
            String password = password(c.param("password"));
            checkCode(s, c, "reset");
            if (user == null) {
                throw new ShopServer.Failure(404, "该手机号还没有注册");
            }
            user.put("password", password);
            return new JSONObject();
        });
        s.on("forgotPassword", c -> {
            String email = c.param("email").trim();
            JSONObject user = findUser(s, email);
            if (user == null || !email.equals(user.optString("email"))) {
                throw new ShopServer.Failure(404, "该邮箱还没有注册");
            }
            return mail(s, email, "reset", user);
        });
        s.on("sendVerifyEmail", c -> {
            JSONObject user = c.user();
            String email = c.param("email").trim();
            if (!EMAIL.matcher(email).matches()) {
                throw new ShopServer.Failure(400, "邮箱格式不对");
            }
            JSONObject owner = findUser(s, email);
            if (owner != null && owner != user) {
                throw new ShopServer.Failure(409, "该邮箱已被其他账号使用");
            }
            return mail(s, email, "verify", user);
        });
        s.on("changePassword", c -> {
            JSONObject user = c.user();
            user.put("password", password(c.param("password")));
            return new JSONObject();
        });
    }

    /** The latest code sent to the phone (by SMS or voice), as the user reads it; null if none. */
    public static String lastCode(ShopServer s, String phone) throws JSONException {
        JSONObject latest = latest(table(s, "smsCodes"), "phone", phone);
        return latest == null ? null : latest.getString("code");
    }

    /** The answer the latest captcha image shows, as the user reads it; null if none. */
    public static String lastCaptcha(ShopServer s) throws JSONException {
        JSONObject latest = latest(table(s, "captchas"), null, null);
        return latest == null ? null : latest.getString("answer");
    }

    /** The latest mail sent to the address ({to, kind, token, uid, time}), or null. */
    public static JSONObject lastMail(ShopServer s, String to) throws JSONException {
        JSONArray mails = s.data.optJSONArray("mails");
        for (int i = mails == null ? -1 : mails.length() - 1; i >= 0; i--) {
            if (mails.getJSONObject(i).getString("to").equals(to)) {
                return mails.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * What the page behind a mail's link does: a reset link sets the new password, a check link makes the
     * address the user's verified e-mail. Each link works once.
     */
    public static void openMailLink(ShopServer s, String token, String newPassword) throws JSONException {
        JSONArray mails = s.data.optJSONArray("mails");
        for (int i = 0; mails != null && i < mails.length(); i++) {
            JSONObject mail = mails.getJSONObject(i);
            if (mail.getString("token").equals(token) && !mail.optBoolean("used")) {
                mail.put("used", true);
                JSONObject user = s.users.get(mail.getInt("uid"));
                if ("reset".equals(mail.getString("kind"))) {
                    user.put("password", password(newPassword));
                } else {
                    user.put("email", mail.getString("to")).put("email_verified", 1);
                }
                return;
            }
        }
        throw new ShopServer.Failure(404, "链接已失效");
    }

    /** The user whose phone, e-mail or name is the account, or null. */
    public static JSONObject findUser(ShopServer s, String account) {
        if (account.isEmpty()) {
            return null;
        }
        for (JSONObject user : s.users.values()) {
            if (account.equals(user.optString("phone")) || account.equals(user.optString("email"))
                    || account.equals(user.optString("name"))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject session(ShopServer s, JSONObject user) throws JSONException {
        return Members.loginJson(user, s.newToken(user.getInt("uid")));
    }

    private static JSONObject newUser(ShopServer s, String password) throws JSONException {
        int uid = 1000;
        for (int known : s.users.keySet()) {
            uid = Math.max(uid, known);
        }
        JSONObject user = new JSONObject().put("uid", uid + 1).put("password", password)
                .put("avatar", "").put("score", 0).put("city_code", 0);
        s.users.put(uid + 1, user);
        s.data.getJSONArray("users").put(user);
        return user;
    }

    private static JSONObject registered(ShopServer s, JSONObject user) throws JSONException {
        return new JSONObject().put("tok", s.newToken(user.getInt("uid"))).put("uid", user.getInt("uid"))
                .put("expired_in", 30 * 24 * 3600);
    }

    private static String password(String password) {
        if (password.trim().isEmpty()) {
            throw new ShopServer.Failure(400, "请设置密码");
        }
        return password;
    }

    private static String authPurpose(int type) {
        switch (type) {
            case 0:
                return "register";
            case 3:
                return "change";
            case 5:
            case 8:
                return "login";
            default:
                throw new ShopServer.Failure(400, "不支持的验证码类型");
        }
    }

    private static String verifyPurpose(int type) {
        switch (type) {
            case 1:
                return "bind";
            case 2:
                return "reset";
            default:
                throw new ShopServer.Failure(400, "不支持的验证码类型");
        }
    }

    /** The request's phone, checked against the purpose: a new number for register/bind/change, a known one else. */
    private static String checkPhone(ShopServer s, ShopServer.Call c, String purpose) {
        String phone = c.param("phone").trim();
        if (!MOBILE.matcher(phone).matches()) {
            throw new ShopServer.Failure(400, "手机号格式不对");
        }
        JSONObject owner = findUser(s, phone);
        if ("register".equals(purpose) && owner != null) {
            throw new ShopServer.Failure(409, "该手机号已经注册，请直接登录");
        }
        if (("bind".equals(purpose) || "change".equals(purpose)) && owner != null && owner != c.user()) {
            throw new ShopServer.Failure(409, "该手机号已被其他账号绑定");
        }
        if (("login".equals(purpose) || "reset".equals(purpose)) && owner == null) {
            throw new ShopServer.Failure(404, "该手机号还没有注册");
        }
        return phone;
    }

    private static JSONObject sendCode(ShopServer s, String phone, String purpose, String via) throws JSONException {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        String ticket = newTicket();
        JSONObject codes = table(s, "smsCodes");
        codes.put(ticket, new JSONObject().put("phone", phone).put("code", code).put("seq", codes.length()).put("purpose", purpose)
                .put("via", via).put("time", System.currentTimeMillis()).put("used", false));
        return new JSONObject().put("ticket", ticket);
    }

    /** Accepts the request's phone, code and ticket once, for the purpose the code was sent for. */
    private static void checkCode(ShopServer s, ShopServer.Call c, String purpose) throws JSONException {
        JSONObject sent = table(s, "smsCodes").optJSONObject(c.param("ticket"));
        if (sent == null || sent.getBoolean("used") || !fresh(sent) || !sent.getString("purpose").equals(purpose)
                || !sent.getString("phone").equals(c.param("phone").trim()) || !sent.getString("code").equals(c.param("code").trim())) {
            throw new ShopServer.Failure(400, "验证码不对");
        }
        sent.put("used", true);
    }

    private static boolean passCaptcha(ShopServer s, String answer, String ticket) throws JSONException {
        JSONObject captcha = ticket == null ? null : table(s, "captchas").optJSONObject(ticket);
        if (captcha == null || captcha.getBoolean("used") || !captcha.getBoolean("validated") || !fresh(captcha)
                || !captcha.getString("answer").equals(answer)) {
            return false;
        }
        captcha.put("used", true);
        return true;
    }

    private static JSONObject mail(ShopServer s, String to, String kind, JSONObject user) throws JSONException {
        if (!s.data.has("mails")) {
            s.data.put("mails", new JSONArray());
        }
        s.data.getJSONArray("mails").put(new JSONObject().put("to", to).put("kind", kind).put("token", newTicket())
                .put("uid", user.getInt("uid")).put("time", System.currentTimeMillis()));
        return new JSONObject();
    }

    private static boolean fresh(JSONObject entry) throws JSONException {
        return System.currentTimeMillis() - entry.getLong("time") < CODE_LIFE;
    }

    private static JSONObject table(ShopServer s, String name) throws JSONException {
        if (!s.data.has(name)) {
            s.data.put(name, new JSONObject());
        }
        return s.data.getJSONObject(name);
    }

    private static JSONObject latest(JSONObject table, String key, String value) throws JSONException {
        JSONObject latest = null;
        for (Iterator<String> it = table.keys(); it.hasNext(); ) {
            JSONObject entry = table.getJSONObject(it.next());
            if ((key == null || entry.getString(key).equals(value)) && (latest == null || entry.getInt("seq") > latest.getInt("seq"))) {
                latest = entry;
            }
        }
        return latest;
    }

    private static String newTicket() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A PNG that shows the answer's digits, drawn from DIGITS at 6 pixels a dot. */
    private static String captchaImage(String answer) {
        int scale = 6;
        BufferedImage image = new BufferedImage((answer.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xffffff);
            }
        }
        for (int i = 0; i < answer.length(); i++) {
            int[] rows = DIGITS[answer.charAt(i) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((rows[row] >> (2 - col) & 1) == 1) {
                        for (int dx = 0; dx < scale; dx++) {
                            for (int dy = 0; dy < scale; dy++) {
                                image.setRGB(((i * 4 + 1 + col) * scale) + dx, (row + 1) * scale + dy, 0x333333);
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
