package com.ixravex.app1.manager;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shared HTTP client. Every request it sends carries the default headers set here, so the
 * app, device and user headers reach every API call.
 */
public class Sku extends DefaultHttpClient {
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public Sku(ClientConnectionManager connManager, HttpParams params) {
        super(connManager, params);
        addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context) {
                synchronized (headers) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        if (!request.containsHeader(header.getKey())) {
                            request.addHeader(header.getKey(), header.getValue());
                        }
                    }
                }
            }
        });
    }

    public void setUserAgent(String userAgent) {
        HttpProtocolParams.setUserAgent(getParams(), userAgent);
    }

    /**
     * A null or empty value, such as the token of a logged-out user, removes the header.
     */
    public void setHeader(String name, String value) {
        synchronized (headers) {
            if (value == null || value.length() == 0) {
                headers.remove(name);
            } else {
                headers.put(name, value);
            }
        }
    }
}
