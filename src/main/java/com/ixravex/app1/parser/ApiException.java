/*
 * Checked exception holding a message, plus an optional numeric code and detail; the message-only
 * constructor leaves code at 0 and detail null.
 */
package com.ixravex.app1.parser;

public class ApiException extends Exception {
	private static final long serialVersionUID = 1L;
	private int code = 0;
	private String detail;

	public ApiException(final int code, final String message,
			final String detail) {
		super(message);
		this.code = code;
		this.detail = detail;
	}

	public ApiException(final String message) {
		super(message);
	}

	public int getCode() {
		return this.code;
	}
}
