/*
 * Stand-in for DKPlayer's xyz.doikki.videoplayer.ijk.IjkPlayerFactory (DKPlayer's ijk module is
 * not served here): the factory VideoViewTest hands to its VideoView, making one IjkPlayer per
 * playback.
 */
package xyz.doikki.videoplayer.ijk;

import android.content.Context;

import xyz.doikki.videoplayer.player.PlayerFactory;

public class IjkPlayerFactory extends PlayerFactory<IjkPlayer> {

    public static IjkPlayerFactory create() {
        return new IjkPlayerFactory();
    }

    @Override
    public IjkPlayer createPlayer(Context context) {
        return new IjkPlayer(context);
    }
}
