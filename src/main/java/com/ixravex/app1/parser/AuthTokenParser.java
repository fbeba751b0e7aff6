/*
 * Turns an auth response into a RegisterResult holding the token, uid and expiry value, with parse
 * delegating to parseAuthToken.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.RegisterResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证 token 解析器。
 * 保存 uid、token 和有效期。
 */
public class AuthTokenParser extends Parser {
    @Override
    public Object parse(String param) throws JSONException {
        return parseAuthToken(param);
    }

    /**
     * 解析认证 token 响应。
     */
    public RegisterResult parseAuthToken(String param) throws JSONException {
        // All three keys are required: getString and getInt throw JSONException when tok, uid or
        // expired_in is absent or not convertible, so the caller gets either a complete result or
        // no result.
        JSONObject json = new JSONObject(param);
        RegisterResult result = new RegisterResult();
        result.setToken(json.getString("tok"));
        result.setUid(json.getInt("uid"));
        result.setExpiredIn(json.getInt("expired_in"));
        return result;
    }
}
