package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

/**
 * The result of a registration: the auth token, the user id and the token lifetime.
 */
public class RegisterResult implements ParseResult {

    private String token;

    private int uid;

    private int expiredIn;

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * The user id as text.
     */
    public String getId() {
        return String.valueOf(this.uid);
    }

    public void setExpiredIn(int expiredIn) {
        this.expiredIn = expiredIn;
    }
}
