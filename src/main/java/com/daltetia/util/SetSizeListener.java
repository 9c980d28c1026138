/*
 * Callback that receives a width and a height as two ints.
 */
package com.daltetia.util;

public interface SetSizeListener {
    void setSize(int w, int h);
}
