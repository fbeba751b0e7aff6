/*
 * String-to-string result whose map is created lazily on the first putValue, so an instance with
 * no puts answers null for every key.
 */
package com.ixravex.app1.parser;

import java.util.HashMap;

public class KeyValueResult implements ParseResult {
	private String source;
	private HashMap<String, String> values;

	public KeyValueResult() {
		values = null;
	}

	public KeyValueResult(final String source) {
		values = null;
		this.source = source;
	}

	/**
	 * This form leaves source null.
	 */
	public KeyValueResult(final String key, final String value) {
		values = null;
		this.putValue(key, value);
	}

	public String getSource() {
		return source;
	}

	public String getValue(final String key) {
		return values == null ? null : values.get(key);
	}

	public void putValue(final String key, final String value) {
		if (values == null) {
			values = new HashMap<String, String>();
		}
		// A repeated key overwrites the earlier value.
		values.put(key, value);
	}
}
