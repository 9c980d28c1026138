/*
 * Stand-in for com.logan.rtsp.PreviewManager, the RTSP/HTTP live-view renderer (that library is
 * not served here, and a renderer is not rebuilt). Only what the app calls: get(),
 * setSurfaceView, startPlay(url) and stopPlay(). It keeps which link plays on which surface and
 * logs each step under the tag "PreviewManager"; it decodes and draws nothing.
 */
package com.logan.rtsp;

import android.util.Log;

import com.logan.opengl.JfGLSurfaceView;

public class PreviewManager {
    private static final String TAG = "PreviewManager";
    private static final PreviewManager instance = new PreviewManager();

    private JfGLSurfaceView surfaceView;
    private String playingUrl;

    private PreviewManager() {
    }

    public static PreviewManager get() {
        return instance;
    }

    public synchronized void setSurfaceView(JfGLSurfaceView view) {
        surfaceView = view;
        Log.i(TAG, "setSurfaceView: " + view);
    }

    public synchronized void startPlay(String url) {
        playingUrl = url;
        Log.i(TAG, "startPlay: " + url + " on " + surfaceView);
    }

    public synchronized void stopPlay() {
        if (playingUrl != null) {
            Log.i(TAG, "stopPlay: " + playingUrl);
            playingUrl = null;
        }
    }
}
