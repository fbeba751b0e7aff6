/*
 * Carries LoginParser's output: the LoginInfo user, which is null until setUser runs, and the
 * is_register flag as a boolean.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.LoginInfo;

public class LoginResult implements ParseResult{
	private boolean registered;
	private LoginInfo user = null;
	public LoginInfo getUser() {
		return user;
	}

	public void setUser(LoginInfo user) {
		this.user = user;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

}
