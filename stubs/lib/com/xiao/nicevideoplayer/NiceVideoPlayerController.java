// Stand-in for the NiceVideoPlayer library class com.xiao.nicevideoplayer.NiceVideoPlayerController.
// Kind: plain stand-in of a player's control overlay: a FrameLayout that NiceVideoPlayer shows on
// top of itself and tells which player it belongs to. Subclasses add their own controls.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NiceVideoPlayerController extends FrameLayout {

    private NiceVideoPlayer player;

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    /** The player this controller was given to with NiceVideoPlayer.setController, or null. */
    protected NiceVideoPlayer getNiceVideoPlayer() {
        return player;
    }

    void attachTo(NiceVideoPlayer player) {
        this.player = player;
    }
}
