/*
 * Adapts NoHttp's OnResponseListener; subclasses still implement every result callback left
 * abstract.
 */
package com.daltetia.callback;

import com.yanzhenjie.nohttp.rest.OnResponseListener;

/**
 * 只需要处理成功和失败的请求回调：onStart 与 onFinish 不做任何事。
 */
public abstract class RequestResponseListener<T> implements OnResponseListener<T> {

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onFinish(int what) {
    }
}
