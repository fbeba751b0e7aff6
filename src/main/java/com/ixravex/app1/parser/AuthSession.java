/*
 * Holds an access token, refresh token, scope and expiry time, and isValid reports whether the
 * access token can still be used.
 */
package com.ixravex.app1.parser;

import android.text.TextUtils;

public class AuthSession implements ParseResult {
  private long expireTime;
  private String scope;
  private String accessToken;
  private String refreshToken;

  public String getAccessToken() {
    return accessToken;
  }

  public void setExpireTime(long expireTime) {
    this.expireTime = expireTime;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public long getExpireTime() {
    return expireTime;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  /**
   * Valid only when the access token is non-null and non-empty and expireTime, as epoch
   * milliseconds, lies in the future, so the default expireTime of 0 is never valid.
   */
  public boolean isValid() {
    return !TextUtils.isEmpty(accessToken) && expireTime > System.currentTimeMillis();
  }

  public String getScope() {
    return scope;
  }
}
