/*
 * Plays a video with Vitamio and shows its cover image until playback starts. The
 * HomeVideoListInfo arrives as the "info" extra in initIntent. initView sizes the video view from
 * the info's image height and loads the cover, and initData sets the video URI and starts playback
 * when the player is prepared. Both initView and initData dereference mVideoInfo, so initIntent
 * has to run before them.
 */
package com.kd8341.microshipping.activity;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.kd8341.microshipping.util.LogUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

public class VideoActivity extends BasicActivity {

    private HomeVideoListInfo mVideoInfo;
    private RelativeLayout relativeLayout;
    private ImageView iv_test;
    private VideoView vv_test;

    @Override
    public void initView() {
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        iv_test = (ImageView) findViewById(R.id.iv_test);
        vv_test = (VideoView) findViewById(R.id.vv_test);
        ViewGroup.LayoutParams params = iv_test.getLayoutParams();
        iv_test.setLayoutParams(params);
        ViewGroup.LayoutParams params1 = vv_test.getLayoutParams();
        // The height string must parse as an integer or parseInt throws NumberFormatException; the
        // value is used directly as a layout height in pixels.
        params1.height = Integer.parseInt(mVideoInfo.getImgHeight());
        LogUtils.d("视频高度:" + params1.height);
        vv_test.setLayoutParams(params1);
        LogUtils.i(params1.height + "");
        ImageLoaderUtils.displayImage(mVideoInfo.getFileImg(), iv_test);
    }

    @Override
    public void initObserver() {

    }

    @Override
    public void initIntent() {
        Vitamio.isInitialized(getApplicationContext());
        mVideoInfo = (HomeVideoListInfo) getIntent().getSerializableExtra("info");
    }

    {
        // Instance initializer, so the layout id is set when the object is constructed, before any
        // lifecycle method runs.
        mLayoutResID = R.layout.head_view_layout;// 布局对象ID
    }
    @Override
    public void initData() {
        vv_test.setVideoURI(Uri.parse(mVideoInfo.getFilePath()));
        vv_test.requestFocus();
        vv_test.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Buffer size is 512 * 1024 = 524,288.
                vv_test.setBufferSize(512 * 1024);
                vv_test.start();
                vv_test.getDuration();
                LogUtils.i("高度：" + vv_test.getHeight());
                // The cover is swapped out only if playback is actually running after start();
                // INVISIBLE keeps the image's space in the layout.
                if (vv_test.isPlaying()) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    iv_test.setVisibility(View.INVISIBLE);

                }
            }
        });
    }

    @Override
    public void saveData() {

    }

}
