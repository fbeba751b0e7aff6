/*
 * Base Volley request that sends an optional HttpEntity body from RequestParams and hands parsed
 * results to one success listener; subclasses supply parseNetworkResponse. Each request gets
 * Volley's default retry policy with a 10-second initial timeout, one retry and backoff multiplier
 * 1.0. The body's content type is JSON in UTF-8 unless the params give another.
 */
package com.ixravex.app1.manager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public abstract class EntityRequest<T> extends Request<T> {
    private final Response.Listener<T> listener;
    private final HttpEntity body;
    private String contentType = String.format("application/json; charset=%s", "utf-8");

    public EntityRequest(int method, String url, RequestParams requestParams, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        if (requestParams != null) {
            this.body = requestParams.getEntity();
            if (requestParams.getContentType() != null) {
                this.contentType = requestParams.getContentType();
            }
        } else {
            this.body = null;
        }
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected void deliverResponse(T response) {
        this.listener.onResponse(response);
    }

    @Override
    public String getPostBodyContentType() {
        // The older post-body methods delegate here, so both paths send the same body and type.
        return this.getBodyContentType();
    }

    @Override
    public byte[] getPostBody() {
        return this.getBody();
    }

    @Override
    public String getBodyContentType() {
        return this.contentType;
    }

    @Override
    public byte[] getBody() {
        try {
            // Reads the entity's bytes. A null entity or a read failure returns null, so the
            // request goes out without a body.
            byte[] bytes = this.body == null ? null : EntityUtils.toByteArray(this.body);
            return bytes;
        } catch (UnsupportedEncodingException e) {
            VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
            return null;
        } catch (IOException e) {
            return null;
        }
    }

}
