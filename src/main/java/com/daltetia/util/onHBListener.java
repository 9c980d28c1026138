/*
 * Callback interface that is invoked after a heartbeat response returns.
 */
package com.daltetia.util;

public interface onHBListener {
    /* 心跳返回后，调用这个接口 */
    void onHBReturn();
}
