/*
 * Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.OnResponseListener (the NoHttp library is not
 * served here). RequestQueue calls these on the main thread; what is the id given with the request.
 */
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {
    void onStart(int what);

    /** A reply came back, whatever its HTTP code. */
    void onSucceed(int what, Response<T> response);

    /** No reply: the connection or the read failed. */
    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
