/*
 * Turns a Volley network response into its body text, decoded with the charset from the response
 * headers, and keeps the response's cache headers with the result.
 */
package com.ixravex.app1.manager;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A request whose answer is the raw body text, for the blocking calls of RequestManager.
 */
public class FutureRequest extends EntityRequest<String> {

    public FutureRequest(int method, String url, RequestParams requestParams, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, requestParams, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // parseCharset reads the charset from the Content-Type header and falls back to
            // ISO-8859-1 when there is none.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the platform default charset.
            body = new String(response.data);
        }
        // parseCacheHeaders lets Volley's cache follow the server's caching headers for this body.
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }
}
