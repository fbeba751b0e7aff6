/*
 * Persists user, city, history and upload-credential settings in several SharedPreferences files
 * ("usermsg", "data", "passwordStatus", "fileupload", "sina_auth"), mostly through static getter
 * and setter pairs that must use the same file and key to see each other's values. Most methods
 * replace a null context with the application context from MyApplication; getHistory, clearHistory
 * and removeHistoryGoods do not. Every write uses commit(), so each setter finishes its disk write
 * before returning. Model fields are often stored under keys with unrelated names, so a change to
 * one side of a pair must be mirrored on the other.
 */
package com.ixravex.app1.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.ixravex.app1.Activity.MyApplication;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.model.LoginInfo;
import com.ixravex.app1.model.SnsAccount;
import com.ixravex.app1.parser.AuthSession;
import com.ixravex.app1.parser.LoginParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefs {

    /**
     * Stored in its own "passwordStatus" file under the same key; getPasswordStatus reads it back,
     * defaulting to false.
     */
    public static void setPasswordStatus(Context context, boolean z) {
        if (context == null) {
            context = MyApplication.getInstance().getApplicationContext();
        }
        context.getSharedPreferences("passwordStatus", getPrefsMode())
                .edit().putBoolean("passwordStatus", z).commit();
    }

    /**
     * Paired with getCityDbTime through the "cityDBTime" key in "usermsg".
     */
    public static void setCityDbTime(Context context, long time) {
        if (context == null) {
            context = MyApplication.getInstance().getApplicationContext();
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "usermsg", getPrefsMode()).edit();
        editor.putLong("cityDBTime", time);
        editor.commit();
    }

    /**
     * Returns 0 when no code has been stored.
     */
    public static int getIgnoreChangeCityCode(Context context) {
        if (context == null) {
            context = MyApplication.getInstance().getApplicationContext();
        }
        SharedPreferences prefs = context.getSharedPreferences(
                "data", getPrefsMode());
        return prefs.getInt("ignoreChangeCityCode", 0);
    }

    /**
     * Shares the "data" file with the history methods; getIgnoreChangeCityCode reads this key
     * back.
     */
    public static void setIgnoreChangeCityCode(Context context, int code) {
        if (context == null) {
            context = MyApplication.getInstance().getApplicationContext();
        }
        SharedPreferences prefs = context.getSharedPreferences(
                "data", getPrefsMode());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ignoreChangeCityCode", code).commit();
    }

    public static boolean getPasswordStatus(Context context) {
        if (context == null) {
            context = MyApplication.getInstance().getApplicationContext();
        }
        return context.getSharedPreferences("passwordStatus", getPrefsMode())
                .getBoolean("passwordStatus", false);
    }

    public static long getCityDbTime(Context context) {
        if (context == null) {
            context = MyApplication.getInstance().getApplicationContext();
        }
        SharedPreferences prefs = context.getSharedPreferences(
                "usermsg", getPrefsMode());
        // Falls back to a fixed default when nothing has been saved; getAddressTimeStamp uses the
        // same digits as a string.
        return prefs.getLong("cityDBTime", 1437152075L);
    }

    /**
     * Before Honeycomb MODE_PRIVATE is used; from Honeycomb on, MODE_MULTI_PROCESS makes the
     * framework reload the file when another process has changed it.
     */
    private static int getPrefsMode() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS;
    }

    /**
     * Uses MODE_PRIVATE on every version, unlike the files opened through getPrefsMode; only the
     * token is read back, by getSinaToken, and the expiry and uid are not read anywhere in this
     * class.
     */
    public static void saveSinaAuth(Context context, String token,
                                    long expiresTime, String userId) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "sina_auth", Context.MODE_PRIVATE).edit();
        editor.putString("token", token);
        editor.putLong("expiresTime", expiresTime);
        editor.putString("uid", userId);
        editor.commit();
    }

    public static String getSinaToken(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("sina_auth",
                Context.MODE_PRIVATE);
        // Returns an empty string when no token has been saved.
        return prefs.getString("token", "");
    }

    /**
     * A blank token or uid aborts the whole save, so the stored pair is never replaced by a
     * half-filled one.
     */
    public static void saveToken(Context context, String token, String uid) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        if (StringUtils.isBlank(token) || StringUtils.isBlank(uid)) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "usermsg", getPrefsMode()).edit();
        editor.putString("token", token);
        editor.putString("uid", uid);
        editor.commit();
    }

    public static String getUid(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("usermsg",
                getPrefsMode());
        // Returns an empty string when unset; UploadHelper stamps this value into the upload
        // token's scope.
        return prefs.getString("uid", "");
    }

    /**
     * The type goes to cityCode, city to cityName, province to cityIndex and district to cityTag;
     * getCity must read the same keys back.
     */
    public static void saveCity(Context context, Address2 city) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "usermsg", getPrefsMode()).edit();
        editor.putInt("cityCode", city.getType());
        editor.putString("cityName", city.getCity());
        editor.putString("cityIndex", city.getProvince());
        editor.putString("cityTag", city.getDistrict());
        editor.commit();
    }

    public static void saveHotCities(Context context,
            ArrayList<Address2> hotCities) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        // A null or empty list leaves the previously stored list untouched.
        if (hotCities == null || hotCities.size() == 0)
            return;
        JSONArray array = new JSONArray();
        for (Address2 ci : hotCities) {
            // Only each city's type code is kept, as a JSON array of ints.
            array.put(ci.getType());
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "usermsg", getPrefsMode()).edit();
        editor.putString("hotCities", array.toString());
        editor.commit();
    }

    public static ArrayList<Integer> getHotCities(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        ArrayList<Integer> a = new ArrayList<Integer>();
        SharedPreferences prefs = context.getSharedPreferences("usermsg",
                getPrefsMode());
        String data = prefs.getString("hotCities", "");
        // Missing data yields an empty list; unparsable JSON is printed and also yields an empty
        // list, since the constructor fails before anything is added; non-numeric entries become 0
        // through optInt.
        if (StringUtils.isBlank(data))
            return a;
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                a.add(array.optInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return a;
    }

    public static void saveHistory(Context context, JSONArray array) {
        // An empty JSONArray still serializes to "[]", so it passes the blank check and is saved.
        if (array == null) return;
        if (StringUtils.isBlank(array.toString())) return;
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("data",
                getPrefsMode()).edit();
        editor.putString("history", array.toString());
        editor.commit();
    }

    /**
     * Needs a non-null context, since getHistory uses it directly; entries whose goodsId matches
     * are dropped and the rest are saved back in their original order.
     */
    public static void removeHistoryGoods(Context context, int gid) {
        String history = getHistory(context);
        try {
            // An unset history is an empty string, which JSONArray rejects with a JSONException,
            // so nothing is changed in that case.
            JSONArray array = new JSONArray(history);
            JSONArray array2 = new JSONArray();
            // An empty stored array returns before saving.
            if (array.length() == 0)
                return;
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o.optInt("goodsId") == gid)
                    continue;
                array2.put(o);
            }
            saveHistory(context, array2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when no history exists or after clearHistory.
     */
    public static String getHistory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("data",
                getPrefsMode());
        return prefs.getString("history", "");
    }

    public static void clearHistory(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("data",
                getPrefsMode()).edit();
        // Stores an empty string rather than removing the key, which getHistory reports the same
        // way.
        editor.putString("history", "");
        editor.commit();
    }

    /**
     * Always returns a new Address2; unset fields come back as 0 or empty strings.
     */
    public static Address2 getCity(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        Address2 c = new Address2();
        SharedPreferences prefs = context.getSharedPreferences("usermsg",
                getPrefsMode());
        c.setType(prefs.getInt("cityCode", 0));
        c.setCity(prefs.getString("cityName", ""));
        c.setProvince(prefs.getString("cityIndex", ""));
        c.setDistrict(prefs.getString("cityTag", ""));
        return c;
    }

    public static String getAddressTimeStamp(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("usermsg",
                getPrefsMode());
        // Unlike getCityDbTime, this default is a string.
        return prefs.getString("addressTimeStamp", "1437152075");
    }

    public static void setAddressTimeStamp(Context context, String timeStamp) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "usermsg", getPrefsMode()).edit();
        editor.putString("addressTimeStamp", timeStamp);
        editor.commit();
    }

    /**
     * Scope 5 selects the _web keys, scope 4 the _avatar keys and any other value the unsuffixed
     * keys; the access token comes from uploadToken, expiry from uploadExpires, refresh token from
     * uploadAction and scope from uploadUid.
     */
    public static AuthSession getUploadToken(Context context, int scope) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        AuthSession s = new AuthSession();
        String key = "uploadUid";
        String key1 = "uploadToken";
        String key2 = "uploadExpires";
        String key3 = "uploadAction";
        if (scope == 5) {
            key = "uploadUid_web";
            key1 = "uploadToken_web";
            key2 = "uploadExpires_web";
            key3 = "uploadAction_web";
        } else if (scope == 4) {
            key = "uploadUid_avatar";
            key1 = "uploadToken_avatar";
            key2 = "uploadExpires_avatar";
            key3 = "uploadAction_avatar";
        }
        SharedPreferences prefs = context.getSharedPreferences("fileupload",
                getPrefsMode());
        s.setAccessToken(prefs.getString(key1, ""));
        s.setExpireTime(prefs.getLong(key2, 0));
        s.setRefreshToken(prefs.getString(key3, ""));
        s.setScope(prefs.getString(key, ""));
        return s;
    }

    public static void saveUploadToken(Context context, AuthSession session) {
        // Scope 2 falls through to the unsuffixed keys, the same ones getDefaultUploadToken reads.
        saveUploadTokenForType(context, session, 2);
    }

    /**
     * The key choice and field mapping must match getUploadToken exactly, or the stored
     * credentials will not be found again.
     */
    public static void saveUploadTokenForType(Context context,
            AuthSession session, int scope) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "fileupload", getPrefsMode()).edit();
        String key = "uploadUid";
        String key1 = "uploadToken";
        String key2 = "uploadExpires";
        String key3 = "uploadAction";
        if (scope == 5) {
            key = "uploadUid_web";
            key1 = "uploadToken_web";
            key2 = "uploadExpires_web";
            key3 = "uploadAction_web";
        } else if (scope == 4) {
            key = "uploadUid_avatar";
            key1 = "uploadToken_avatar";
            key2 = "uploadExpires_avatar";
            key3 = "uploadAction_avatar";
        }
        editor.putString(key1, session.getAccessToken());
        editor.putLong(key2, session.getExpireTime());
        editor.putString(key3, session.getRefreshToken());
        editor.putString(key, session.getScope());
        editor.commit();
    }

    public static AuthSession getDefaultUploadToken(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        // Same as getUploadToken with scope 2, which selects the unsuffixed key set.
        return getUploadToken(context, 2);
    }

    /**
     * Blanks the login fields so isLoggedIn turns false, but leaves name, avatar, centerbg,
     * snsJson, email_verify and the city and address keys in place.
     */
    public static void clearUserSession(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "usermsg", getPrefsMode()).edit();
        editor.putString("token", "");
        editor.putString("uid", "");
        editor.putInt("phoneVerified", 0);
        editor.putString("email", "");
        editor.putInt("hasSquareInfo", 0);
        editor.putInt("emailVerified", 0);
        editor.putString("phone", "");
        editor.putString("pwd", "");
        editor.commit();
    }

    /**
     * Removes every entry in "fileupload", covering all three key sets, so the next upload must
     * fetch new credentials.
     */
    public static void clearUploadTokens(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "fileupload", getPrefsMode()).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Logged in just means a non-empty stored token; the token itself is not checked.
     */
    public static boolean isLoggedIn(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        String token = context.getSharedPreferences("usermsg", getPrefsMode())
                .getString("token", "");
        return !token.equals("");
    }

    /**
     * Writes the same "phone" and "phoneVerified" keys that saveUserInfo fills from the avatar and
     * the bind state.
     */
    public static void savePhoneVerification(Context context, String phone,
                                             int bindState) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "usermsg", getPrefsMode()).edit();
        editor.putString("phone", phone);
        editor.putInt("phoneVerified", bindState);
        editor.commit();
    }

    public static void setPassword(Context context, String pwd) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "usermsg", getPrefsMode()).edit();
        // An empty password leaves the stored one in place, and the commit then writes nothing
        // new.
        if (!TextUtils.isEmpty(pwd))
            editor.putString("pwd", pwd);
        editor.commit();
    }

    public static String getPassword(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        // Returns an empty string when no password is stored; saveUserInfo also writes this key
        // from the union id.
        return context.getSharedPreferences("usermsg", getPrefsMode())
                .getString("pwd", "");
    }

    /**
     * Writes "email_verify", a different key from the "emailVerified" that saveUserInfo and
     * getUserInfo use.
     */
    public static void setEmailVerify(Context context, int i) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "usermsg", getPrefsMode()).edit();
        editor.putInt("email_verify", i);
        editor.commit();
    }

    /**
     * Token, openId, avatar and unionId overwrite stored values only when non-empty; the other
     * fields are always overwritten.
     */
    public static void saveUserInfo(Context context, LoginInfo info) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        if (info == null)
            return;
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "usermsg", getPrefsMode()).edit();
        if (!TextUtils.isEmpty(info.getToken()))
            editor.putString("token", info.getToken());
        if (!TextUtils.isEmpty(info.getOpenId()))
            editor.putString("email", info.getOpenId());
        editor.putInt("emailVerified", info.getLoginType());
        // Concatenating with "" never yields an empty string, so uid is always written.
        String uid = "" + info.getType();
        if (!TextUtils.isEmpty(uid))
            editor.putString("uid", String.valueOf(info.getType()));
        if (!TextUtils.isEmpty(info.getAvatar()))
            editor.putString("phone", info.getAvatar());
        // Keys here differ from the field names, for example name goes to centerbg and code to
        // name; getUserInfo reverses exactly this mapping.
        editor.putString("centerbg", info.getName());
        editor.putInt("phoneVerified", info.getBindState());
        editor.putInt("hasSquareInfo", info.getPage());

        editor.putString("name", info.getCode());
        editor.putString("avatar", info.getMessage());

        if (!TextUtils.isEmpty(info.getUnionId()))
            editor.putString("pwd", info.getUnionId());
        // The JSON from toJson is what getUserInfo later parses as an array of SNS accounts.
        editor.putString("snsJson", info.toJson());
        editor.commit();
    }

    /**
     * Always reads through the application context, so MyApplication.getInstance() must already
     * return an instance.
     */
    public static LoginInfo getUserInfo() {
        Context context = MyApplication.getInstance().getApplicationContext();
        LoginInfo info = new LoginInfo();

        SharedPreferences prefs = context.getSharedPreferences("usermsg",
                getPrefsMode());
        info.setToken(prefs.getString("token", ""));
        info.setOpenId(prefs.getString("email", ""));
        info.setName(prefs.getString("centerbg", ""));
        info.setLoginType(prefs.getInt("emailVerified", 0));
        info.setAvatar(prefs.getString("phone", ""));
        info.setUnionId(prefs.getString("pwd", ""));
        // No method in this class writes "modify", so from here it reads its default of false.
        info.setSuccess(prefs.getBoolean("modify", false));
        info.setCode(prefs.getString("name", ""));
        info.setMessage(prefs.getString("avatar", ""));
        info.setPage(prefs.getInt("hasSquareInfo", 0));
        String snsJson = prefs.getString("snsJson", "");
        // Accounts are set only when the JSON parses to a non-empty list; malformed JSON is
        // printed and skipped.
        if (StringUtils.isNotBlank(snsJson)) {
            try {
                JSONArray array = new JSONArray(snsJson);
                LoginParser p = new LoginParser();
                ArrayList<SnsAccount> accounts = p.parseSnsList(array);
                if (accounts != null && accounts.size() != 0) {
                    info.setAccounts(accounts);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String uid = prefs.getString("uid", "");
        // A non-numeric stored uid would make Integer.valueOf throw NumberFormatException out of
        // this method.
        if (!TextUtils.isEmpty(uid)) {
            info.setType(Integer.valueOf(uid));
        }
        info.setBindState(prefs.getInt("phoneVerified", 0));
        return info;

    }

    /**
     * Paired with getConsigneeAddressCity, which returns an empty string when unset.
     */
    public static void setConsigneeAddressCity(Context context, String city) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "usermsg", getPrefsMode()).edit();
        editor.putString("consigneeAddressCity", city);
        editor.commit();
    }

    public static String getConsigneeAddressCity(Context context) {
        if (context == null)
            context = MyApplication.getInstance().getApplicationContext();
        return context.getSharedPreferences("usermsg", getPrefsMode())
                .getString("consigneeAddressCity", "");
    }

}
