/*
 * Collects name/value pairs in insertion order and renders the same list two ways: as a UTF-8
 * url-encoded string, or as a url-encoded form entity with its matching content type.
 */
package com.ixravex.app1.manager;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters in the order they were put: a query string for GET, a form body otherwise.
 */
public class RequestParams {
    /**
     * Kept as a list, so a repeated key adds another pair instead of replacing the first.
     */
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();

    public void put(String key, String value) {
        // A pair with a null key or value is skipped without notice.
        if (key != null && value != null) {
            params.add(new BasicNameValuePair(key, value));
        }
    }

    public String getParamString() {
        // Example: pairs a=1 and b="x y" give a=1&b=x+y.
        return URLEncodedUtils.format(params, "UTF-8");
    }

    public HttpEntity getEntity() {
        try {
            return new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public String getContentType() {
        // Matches the form encoding and charset that getEntity uses.
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }
}
