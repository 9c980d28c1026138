/*
 * Stand-in for DKPlayer's xyz.doikki.videoplayer.ijk.IjkPlayer (DKPlayer's ijk module is not
 * served here): the player that IjkPlayerFactory makes for VideoViewTest's VideoView. The served
 * DKPlayer's AndroidMediaPlayer (Android's MediaPlayer) does the playing in place of ijkplayer's
 * native decoder.
 */
package xyz.doikki.videoplayer.ijk;

import android.content.Context;

import xyz.doikki.videoplayer.player.AndroidMediaPlayer;

public class IjkPlayer extends AndroidMediaPlayer {

    public IjkPlayer(Context context) {
        super(context);
    }
}
