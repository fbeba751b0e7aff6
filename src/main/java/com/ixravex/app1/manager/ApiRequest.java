/*
 * Wraps a Volley request whose response body is decoded as text and turned into a ParseResult by a
 * Parser, or by KeyValueParser when none is given. One Callback feeds both Volley listeners. A
 * parsed response reaches callback.onItem, and a failure goes through handleError, which builds an
 * ApiException and passes it to callback.onResult. Body and content type come from EntityRequest,
 * and extra headers live in a map that getHeaders returns directly.
 */
package com.ixravex.app1.manager;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueParser;
import com.ixravex.app1.parser.ParseResult;
import com.ixravex.app1.parser.Parser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest<T extends ParseResult> extends EntityRequest<T> {
    private Parser<T> parser;
    private HashMap<String, String> headers = new HashMap<String, String>();

    public ApiRequest(int method, String url, RequestParams requestParams, Parser<T> parser,
            final Callback<T> callback) {
        // The listeners come from static factories because nothing on this object can be used
        // before super returns. Each listener captures the callback and checks it for null when it
        // fires.
        super(method, url, requestParams, createSuccessListener(callback), createErrorListener(callback));
        this.parser = parser;
        if (this.parser == null) {
            // Unchecked cast: with a null parser, responses are parsed by KeyValueParser whatever
            // T the caller declared.
            this.parser = (Parser<T>) new KeyValueParser();
        }
        // With caching off, the queue's disk cache neither answers nor stores this request, so
        // every call reaches the network.
        this.setShouldCache(false);

        if (callback != null) {
            callback.onFinish();
        }
    }

    private static <T extends ParseResult> Response.Listener<T> createSuccessListener(final Callback<T> callback) {
        Response.Listener<T> listener = new Response.Listener<T>() {
            @Override
            public void onResponse(T t) {
                if (callback != null) {
                    // The server's actual status code is not passed on; a parsed response is
                    // reported as 200.
                    callback.onItem(HttpStatus.SC_OK, t);
                }
            }
        };
        return listener;
    }

    private static <T extends ParseResult> Response.ErrorListener createErrorListener(final Callback<T> callback) {
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    handleError(volleyError, callback);
                }
            }
        };
        return listener;
    }

    /**
     * Public so other callers can reuse the mapping. With no network response, as after a timeout
     * or a parse failure, there is no body and the status stays 400. NoHttpResponseException
     * carries only the message. HttpResponseException carries its own status plus message and raw
     * body. Any other IOException gives a fixed network message. Everything else gets the response
     * status, message and body.
     */
    public static <T extends ParseResult> void handleError(VolleyError volleyError, Callback<T> callback) {
        String error = null;
        int statusCode = HttpStatus.SC_BAD_REQUEST;
        if (volleyError.networkResponse != null) {
            error = new String(volleyError.networkResponse.data);
            statusCode = volleyError.networkResponse.statusCode;
        }

        ApiException exception;
        Throwable throwable = volleyError.getCause();
        if (throwable != null && throwable instanceof NoHttpResponseException) {
            exception = new ApiException(ApiRequest.getErrorMessage(error));
        } else if (throwable != null && throwable instanceof HttpResponseException) {
            HttpResponseException responseException = (HttpResponseException) throwable;
            responseException.printStackTrace();
            exception = new ApiException(responseException.getStatusCode(), ApiRequest.getErrorMessage(error), error);
        } else if (throwable != null && throwable instanceof IOException) {
            exception = new ApiException("(101) 联网出错了，请检查你的网络联接.");
        } else {
            exception = new ApiException(statusCode, ApiRequest.getErrorMessage(error), error);
        }

        callback.onResult(exception);
    }

    /**
     * Reads the "msg" field of a JSON error body, and optString gives an empty string when that
     * field is absent. A null, empty or non-JSON body gives the fixed code-103 message.
     */
    private static String getErrorMessage(String error) {
        String message;
        if (!TextUtils.isEmpty(error)) {
            try {
                JSONObject json = new JSONObject(error);
                message = json.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                message = "(103)与服务器通讯出错啦，请稍后再试！";
            }
        } else {
            message = "(103)与服务器通讯出错啦，请稍后再试！";
        }

        return message;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        com.android.volley.ParseError error;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            T result = this.parser.parse(json);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            error = new com.android.volley.ParseError(e);
        } catch (JSONException e) {
            e.printStackTrace();
            error = new com.android.volley.ParseError(e);
        }

        return Response.error(error);
    }

    /**
     * getHeaders() returns this same map, so headers must be added before the queue sends the request.
     */
    public void addHeader(String name, String value) {
        this.headers.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.headers;
    }
}
