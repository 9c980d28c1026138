/*
 * Stand-in for NoHttp's com.yanzhenjie.nohttp.Headers (the NoHttp library is not served here).
 * Holds only what this app reads: the HTTP response code.
 */
package com.yanzhenjie.nohttp;

public class Headers {
    private final int responseCode;

    public Headers(int responseCode) {
        this.responseCode = responseCode;
    }

    /** HTTP status code of the reply, 0 when no reply came. */
    public int getResponseCode() {
        return responseCode;
    }
}
