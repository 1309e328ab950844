// Stand-in for the NiceVideoPlayer library class com.xiao.nicevideoplayer.NiceVideoPlayerController.
// Kind: plain stand-in of a player's control overlay: a FrameLayout that NiceVideoPlayer shows on
// top of itself. Subclasses add their own controls.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NiceVideoPlayerController extends FrameLayout {

    public NiceVideoPlayerController(Context context) {
        super(context);
    }
}
