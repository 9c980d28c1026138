/*
 * Stand-in for NoHttp's com.yanzhenjie.nohttp.RequestMethod (the NoHttp library is not served
 * here). Written from this app's callers; only GET is ever sent.
 */
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    /**
     * Only GET in this stub; NoHttp's RequestMethod also has POST, PUT, DELETE, HEAD and others.
     */
    GET
}
