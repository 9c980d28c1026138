/*
 * Stand-in for com.logan.opengl.JfGLSurfaceView, the surface the RTSP live-view renderer draws on
 * (that renderer library is not served here). A plain GLSurfaceView that a layout can inflate and
 * PreviewManager.setSurfaceView can hold; nothing is drawn on it.
 */
package com.logan.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class JfGLSurfaceView extends GLSurfaceView {

    public JfGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
