/*
 * Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.StringRequest (the NoHttp library is not
 * served here): the body read as UTF-8 text, the encoding the camera's XML replies declare.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.StandardCharsets;

public class StringRequest extends Request<String> {

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    protected String parseResponse(byte[] body) {
        // Always UTF-8 here; NoHttp takes the charset from Content-Type.
        return new String(body, StandardCharsets.UTF_8);
    }
}
