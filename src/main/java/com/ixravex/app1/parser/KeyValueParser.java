/*
 * Flattens a JSON object's top-level fields into a KeyValueResult that also keeps the raw input
 * string.
 */
package com.ixravex.app1.parser;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValueParser extends Parser {
	@Override
	public Object parse(final String result) {
		return parseKeyValues(result);
	}

	public KeyValueResult parseKeyValues(final String result) {
		final KeyValueResult res = new KeyValueResult(result);

		try {
			JSONObject jsonObject = new JSONObject(result);
			final Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next().toString();

				String value = jsonObject.optString(key);
				// Empty values are skipped, so getValue returns null for them just as for absent
				// keys.
				if (!TextUtils.isEmpty(value)) {
					res.putValue(key, value);
				}
			}
		} catch (JSONException e) {
		}
		// On malformed JSON the exception is swallowed, and the result holds only the source
		// string.
		return res;
	}
}
