/*
 * Plays one video whose address comes from the launching intent's "url" extra. onCreate binds the
 * VideoView, and initPlayer builds a StandardVideoController with prepare, completion, error,
 * gesture and bottom control panels, attaches it, sets the url and the IJK player factory, then
 * starts playback. The lifecycle callbacks forward resume, pause and release to the same player,
 * and back presses go to the player first.
 */
package com.daltetia.example;

import android.os.Bundle;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.ijk.IjkPlayerFactory;
import xyz.doikki.videoplayer.player.VideoView;

public class VideoViewTest extends BaseActivity {
    private VideoView videoPlayer;
    private String videoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myplayer1);
        // The launching intent must carry extras: getExtras() returns null otherwise and this line
        // throws. A missing "url" key gives a null path.
        videoPath=getIntent().getExtras().getString("url");
        videoPlayer = findViewById(R.id.player);
        initPlayer();

    }
    /**
     * Only the play-state callback has a body; the player-state callback is empty.
     */
    private VideoView.OnStateChangeListener playerStateChangeListener = new VideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        /**
         * 监听视频播放状态
         */
        @Override
        public void onPlayStateChanged(int playState) {
            if (playState == VideoView.STATE_PLAYING) {
                videoPlayer.getVideoSize();
            }
        }
    };
    private void initPlayer() {
        StandardVideoController controller = new StandardVideoController(this);
        // Turns off the controller's automatic orientation switching.
        controller.setEnableOrientation(false);

        //设置播放前面板，播放状态变更监听在PrepareView内部实现
        PrepareView prepareView = new PrepareView(this);
        prepareView.setClickStart();
        controller.addControlComponent(prepareView);

        //完成面板
        controller.addControlComponent(new CompleteView(this));

        //异常面板
        controller.addControlComponent(new ErrorView(this));

        //触摸手势面板
        GestureView gestureView = new GestureView(this);
        controller.addControlComponent(gestureView);

        //底部控制栏
        VodControlView vodControlView = new VodControlView(this);
        controller.addControlComponent(vodControlView);

        // Gestures are on, so the GestureView added above receives touch input.
        controller.setGestureEnabled(true);

        // The controller, url, listener and factory are all set before start(), which uses them to
        // open the stream.
        videoPlayer.setVideoController(controller);

        videoPlayer.setUrl(videoPath);
        videoPlayer.addOnStateChangeListener(playerStateChangeListener);
        // Selects the IJK engine as this view's player backend; it is set before start() so that
        // engine is used.
        videoPlayer.setPlayerFactory(IjkPlayerFactory.create());
        videoPlayer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            // Frees the player when the screen is destroyed; the player is not used again after
            // this.
            videoPlayer.release();
        }
    }
    @Override
    public void onBackPressed() {
        // The activity handles the back press only when the player is null or does not consume it.
        if (videoPlayer == null || !videoPlayer.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
