/*
 * Test screen that plays a fixed video URL in a NiceVideoPlayer with a TxVideoPlayerController and
 * logs the player's size. initView sets up playback through init. On pause the size is logged in
 * px and dp, and then the layout is forced to 1080×1100 px.
 */
package com.kd8341.microshipping.activity;

import android.util.Log;
import android.view.ViewGroup;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.util.KdUtils;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

public class PlayVideoTestActivity extends BasicActivity {
    private NiceVideoPlayer mNiceVideoPlayer;
    private String mVideoUrl = "http://video.example/uploads/video/E/I/EI7iL5JlAMKEWdYlOSDimJNAFT4oJhUg.mp4";
    private String testUrl = "http://video.example/uploads/video/y/I/yIm5S4hS4Vv6KroH3toHMaqo-lBE_bak.mp4";
    public PlayVideoTestActivity(){
        mLayoutResID = R.layout.activity_play_video_test;
    }
    @Override
    public void initView() {
        init();
    }

    @Override
    public void initObserver() {

    }

    @Override
    public void initIntent() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void saveData() {

    }

    @Override
    protected void onPause() {
        Log.i("---", "nice_video_player高度：" + mNiceVideoPlayer.getHeight());
        Log.i("---", "nice_video_player高度：" + mNiceVideoPlayer.getWidth());

        // Converts the measured pixel height to dp so it can be compared with layout values.
        int height_dp = KdUtils.pxTodp(this, mNiceVideoPlayer.getHeight());

        Log.i("---", "nice_video_player高度Dp:" + height_dp);
        ViewGroup.LayoutParams params = mNiceVideoPlayer.getLayoutParams();
        params.height = 1100;
        params.width = 1080;
        mNiceVideoPlayer.setLayoutParams(params);
        // getHeight still reports the old size here, because the new layout params take effect
        // only on a later layout pass.
        Log.w("---", "nice_video_player高度Dp:" + mNiceVideoPlayer.getHeight());
        super.onPause();
    }

    private void init() {
        mNiceVideoPlayer = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        mNiceVideoPlayer.setPlayerType(111); // selects the player implementation
        mNiceVideoPlayer.setUp(testUrl, null);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle("");
        mNiceVideoPlayer.setController(controller);
        // The view has not been laid out yet at this point, so these logs show its size before
        // layout.
        Log.i("---", "nice_video_player高度：" + mNiceVideoPlayer.getHeight());
        Log.i("---", "nice_video_player高度：" + mNiceVideoPlayer.getWidth());
    }
}
