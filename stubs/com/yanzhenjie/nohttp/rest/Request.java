/*
 * Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.Request (the NoHttp library is not served
 * here): a URL, its query parameters in the order added, the timeouts, and how the body is read.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class Request<T> {
    private final String url;
    private final RequestMethod method;
    private final StringBuilder params = new StringBuilder();
    private int connectTimeout = 10000;
    private int readTimeout = 10000;

    protected Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public Request<T> add(String key, String value) {
        if (params.length() > 0) {
            params.append('&');
        }
        try {
            params.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Request<T> add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    public Request<T> setConnectTimeout(int millis) {
        connectTimeout = millis;
        return this;
    }

    public Request<T> setReadTimeout(int millis) {
        readTimeout = millis;
        return this;
    }

    /** The URL with the parameters after its '?' (one is added when it has none). */
    String url() {
        if (params.length() == 0) {
            return url;
        }
        if (url.indexOf('?') < 0) {
            return url + '?' + params;
        }
        return url.endsWith("?") || url.endsWith("&") ? url + params : url + '&' + params;
    }

    RequestMethod method() {
        return method;
    }

    int connectTimeout() {
        return connectTimeout;
    }

    int readTimeout() {
        return readTimeout;
    }

    /** Turns the reply's bytes into the result type. */
    protected abstract T parseResponse(byte[] body);
}
