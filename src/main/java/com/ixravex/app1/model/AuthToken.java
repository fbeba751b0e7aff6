/*
 * Serializable holder of one token string, which getUrl returns as stored.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

public class AuthToken implements Serializable {
	private String token;
	public String getUrl() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}

}
