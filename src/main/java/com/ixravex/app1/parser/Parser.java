/*
 * Common base for every JSON-to-model parser here: parse returns a T or throws JSONException.
 */
package com.ixravex.app1.parser;

import org.json.JSONException;

public abstract class Parser<T> {

    public abstract T parse(String json) throws JSONException;
}
