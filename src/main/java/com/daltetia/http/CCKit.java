/*
 * Builds NoHttp string requests and runs every request through one queue, held by a lazily created
 * singleton. Callers make a request with createRequest, then pass it with an id and a listener to
 * addRequest.
 */
package com.daltetia.http;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * 网络请求入口：创建字符串请求，并把所有请求放进同一个请求队列。
 */
public class CCKit {
    private static CCKit instance;
    private final RequestQueue requestQueue;

    private CCKit() {
        requestQueue = NoHttp.newRequestQueue();
    }

    /**
     * Made synchronized so that two threads calling this first at the same moment cannot each
     * create their own CCKit and queue.
     */
    public static synchronized CCKit getInstance() {
        if (instance == null) {
            instance = new CCKit();
        }
        return instance;
    }

    /**
     * 默认 GET 请求
     * @param url
     */
    public Request<String> createRequest(String url) {
        return createRequest(url, RequestMethod.GET);
    }

    public Request<String> createRequest(String url, RequestMethod method) {
        return NoHttp.createStringRequest(url, method);
    }

    /**
     * 加入请求队列，结果在主线程回调 listener
     * @param what 请求id，原样回传给 listener
     */
    public <T> void addRequest(int what, Request<T> request, OnResponseListener<T> listener) {
        requestQueue.add(what, request, listener);
    }
}
