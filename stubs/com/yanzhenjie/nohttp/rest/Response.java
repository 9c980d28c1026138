/*
 * Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.Response (the NoHttp library is not served
 * here): the parsed body, the reply's headers and the time the request took.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public class Response<T> {
    private final T result;
    private final Headers headers;
    private final long networkMillis;

    Response(T result, Headers headers, long networkMillis) {
        this.result = result;
        this.headers = headers;
        this.networkMillis = networkMillis;
    }

    /** The body, or null when the request failed. */
    public T get() {
        return result;
    }

    public Headers getHeaders() {
        return headers;
    }

    public long getNetworkMillis() {
        return networkMillis;
    }
}
