/*
 * Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.RequestQueue (the NoHttp library is not served
 * here). One worker thread sends the requests in the order added (HttpURLConnection, the request's
 * timeouts) and hands each outcome to its listener on the main thread.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    /**
     * A single worker thread, so one slow request delays every request added after it; NoHttp's
     * own newRequestQueue() runs requests on a pool of several threads by default.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what);
                    }
                });
                long start = System.currentTimeMillis();
                Response<T> response;
                boolean ok;
                try {
                    response = execute(request, start);
                    ok = true;
                } catch (IOException e) {
                    response = new Response<T>(null, new Headers(0), System.currentTimeMillis() - start);
                    ok = false;
                }
                final Response<T> result = response;
                final boolean succeed = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeed) {
                            listener.onSucceed(what, result);
                        } else {
                            listener.onFailed(what, result);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    private static <T> Response<T> execute(Request<T> request, long start) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
        try {
            conn.setRequestMethod(request.method().name());
            conn.setConnectTimeout(request.connectTimeout());
            conn.setReadTimeout(request.readTimeout());
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            T result = request.parseResponse(body.toByteArray());
            return new Response<T>(result, new Headers(code), System.currentTimeMillis() - start);
        } finally {
            conn.disconnect();
        }
    }
}
