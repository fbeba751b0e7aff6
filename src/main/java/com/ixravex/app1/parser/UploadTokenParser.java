/*
 * Turns an upload token response into an AuthSession, with parse delegating to parseUploadToken.
 */
package com.ixravex.app1.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传 token 解析器。
 */
public class UploadTokenParser extends Parser {
    @Override
    public Object parse(String param) throws JSONException {
        return parseUploadToken(param);
    }

    /**
     * 把上传 token 响应转成会话对象。
     */
    public AuthSession parseUploadToken(String param) throws JSONException {
        AuthSession session = new AuthSession();
        JSONObject json = new JSONObject(param);
        // action 借用 refreshToken 保存；expires 单位为秒。
        session.setAccessToken(json.getString("upload_token"));
        // expires is in seconds and becomes an absolute millisecond time: expires 3600 gives now
        // plus 3,600,000. upload_token, expires and action are all required and throw
        // JSONException when missing.
        session.setExpireTime(System.currentTimeMillis() + json.getLong("expires") * 1000l);
        session.setRefreshToken(json.getString("action"));
        return session;
    }
}
