// Stand-in for the NiceVideoPlayer library class com.xiao.nicevideoplayer.NiceVideoPlayer.
// Kind: plain stand-in of a video renderer (a FrameLayout). Nothing is decoded: it keeps the URL
// and controller it is given (the player type and headers do not matter), and its state follows
// the calls made (start makes it the manager's current player; the manager's release stops it).
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout {

    private String url;
    private NiceVideoPlayerController controller;
    private boolean started;

    public NiceVideoPlayer(Context context) {
        super(context);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerType(int playerType) {
    }

    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
    }

    /** Shows the controller over the player, in place of any earlier one. */
    public void setController(NiceVideoPlayerController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        if (controller != null) {
            if (controller.getParent() instanceof ViewGroup) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            addView(controller, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /** Starts playback of the URL given to setUp; without one nothing starts. */
    public void start() {
        if (url == null || started) {
            return;
        }
        started = true;
        NiceVideoPlayerManager.instance().setCurrent(this);
    }

    void release() {
        started = false;
    }
}
