// Stand-in for the NiceVideoPlayer library class com.xiao.nicevideoplayer.NiceVideoPlayerManager.
// Kind: plain stand-in; tracks the one player that is playing. The stand-in players have no full
// screen or small-window mode, so there is never one for Back to leave.
package com.xiao.nicevideoplayer;

public class NiceVideoPlayerManager {

    private static final NiceVideoPlayerManager INSTANCE = new NiceVideoPlayerManager();

    private NiceVideoPlayer current;

    private NiceVideoPlayerManager() {
    }

    public static NiceVideoPlayerManager instance() {
        return INSTANCE;
    }

    void setCurrent(NiceVideoPlayer player) {
        if (current != null && current != player) {
            current.release();
        }
        current = player;
    }

    /** Stops and forgets the current player. */
    public void releaseNiceVideoPlayer() {
        if (current != null) {
            current.release();
            current = null;
        }
    }

    /** Whether Back was used up by the player (leaving full screen); never, here. */
    public boolean onBackPressd() {
        return false;
    }
}
