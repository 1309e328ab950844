/*
 * Plays the video described by a serialized HomeVideoListInfo passed as the "info" extra, using
 * the same controls as the main player: a play/pause image, a seek bar in milliseconds, elapsed
 * and total time labels, and a tap area that toggles the control bar. initView calls
 * Vitamio.isInitialized before looking up the VideoView. initObserver wires only the show/hide
 * toggle. initData sets the URI, posts the one-second tick and attaches the play/pause and seek
 * listeners, but only when the extra is present. The seek callbacks also log each event under the
 * "====" tag.
 */
package com.kd8341.microshipping.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.HomeVideoListInfo;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

/**
 * 测试播放视频
 */
public class PlayActivity_test extends BasicActivity {

    private HomeVideoListInfo mVideoInfo;

    private VideoView mVideoView;

    private ImageView iv_video;
    private SeekBar seek_video;
    private TextView tv_current;
    private TextView tv_durent;
    private LinearLayout Lbtn_show_hide;
    private FrameLayout Fbtn_show;
    private boolean isChanged = false;
    private ImageView iv_tu_logo;

    private Boolean isShow = true;

    /**
     * Each tick writes the position to the label and seek bar, restarts playback if it has
     * stopped, and reposts itself after 1000 ms; only removeMessages(1) in setPlayOrPause or
     * onDestroy ends the loop.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tv_current.setText(generateTime(mVideoView.getCurrentPosition()));
                    seek_video.setProgress((int) mVideoView.getCurrentPosition());
                    if(mVideoView.isPlaying()){

                    }else{
                        mVideoView.start();
                    }
                    tv_durent.setText(generateTime(mVideoView.getDuration()));
                    mhandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mhandler.removeMessages(1);
    }

    public PlayActivity_test() {
        // This test player inflates the head_view layout rather than the main player layout.
        mLayoutResID = R.layout.head_view;
    }

    @Override
    public void initView() {
        /*
         * Important:Call this method to handle initialization logic
		 *           for video rendering widget
		 */
        Vitamio.isInitialized(getApplicationContext());
        mVideoView = (VideoView) findViewById(R.id.vv);



        iv_video = (ImageView) findViewById(R.id.iv_video);
        seek_video = (SeekBar) findViewById(R.id.seek_video);
        tv_current = (TextView) findViewById(R.id.tv_current);
        tv_durent = (TextView) findViewById(R.id.tv_durent);
        Lbtn_show_hide = (LinearLayout)findViewById(R.id.Lbtn_show_hide);
        Fbtn_show = (FrameLayout) findViewById(R.id.Fbtn_show);
    }

    @Override
    public void initObserver() {
        // setShowHideListener wires the show/hide toggle for the control bar.
        setShowHideListener();
    }

    @Override
    public void initIntent() {
        // If the extra is missing, this is null and initData skips all playback setup.
        mVideoInfo= (HomeVideoListInfo) getIntent().getSerializableExtra("info");
    }

    @Override
    public void initData() {
            // Everything related to playback depends on mVideoInfo: when it is null there is no
            // URI, no tick and no play/seek listeners, and only the show/hide toggle from
            // initObserver is active.
            if(mVideoInfo!=null){
                mVideoView.setVideoURI(Uri.parse(mVideoInfo.getFilePath()));
                mhandler.sendEmptyMessageDelayed(1, 1000);
                mVideoView.requestFocus();
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mVideoView.start();
                         int videoTime =(int) mVideoView.getDuration();
                         // Setting the maximum to the duration in milliseconds keeps seek progress
                         // in the same unit as getCurrentPosition and seekTo; a 2-minute clip
                         // gives 120000.
                         seek_video.setMax(videoTime);
                        mVideoView.getDuration();

                    }
                });
                setListener();
            }
    }

    @Override
    public void saveData() {

    }

    public static String generateTime(long time){
        // Same formatting as the main player: 59999 ms truncates to 59 s and gives "00:59", while
        // 3600000 ms gives "01:00:00".
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 设置暂停或者播放
     */
    private void setPlayOrPause() {
        // With isChanged starting false, the first tap pauses and shows the play icon; the next
        // tap, if the video is stopped, starts it, shows the pause icon and restarts the tick at
        // once instead of after a second.
        if (!mVideoView.isPlaying() && isChanged) {
            iv_video.setImageDrawable(getResources().getDrawable(R.mipmap.viedo_pause));

            mVideoView.start();
            mhandler.sendEmptyMessage(1);
        } else {
            iv_video.setImageDrawable(getResources().getDrawable(R.mipmap.video_play));

            mVideoView.pause();
            // The tick has to be removed on pause, because its next run would call start() on the
            // stopped video.
            mhandler.removeMessages(1);
        }
        isChanged = !isChanged;
    }

    /**
     * 设置监听
     *
     */
    private void setListener() {
        iv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPlayOrPause();
            }
        });

        seek_video.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // A change by the user pauses playback (the tick's own updates do not); playing
                // resumes only in onStopTrackingTouch.
                seekBar.setProgress(progress);
                if(fromUser && mVideoView.isPlaying()){
                    mVideoView.pause();
                }
                Log.i("====", "onProgressChanged");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(mVideoView.isPlaying()){
                    mVideoView.pause();
                }
                Log.i("====", "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // If the drag paused playback, it is resumed before seeking to the dragged
                // millisecond position.
                if(mVideoView.isPlaying()){

                }else{

                    mVideoView.start();
                }
                mVideoView.seekTo(seekBar.getProgress());
                Log.i("====", "onStopTrackingTouch");
            }
        });


        // The elapsed-time label acts as a second play/pause button and shares the isChanged
        // toggle.
        tv_current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlayOrPause();
            }
        });

    }


    /**
     * 设置返回
     */
    private void setShowHideListener() {
        Fbtn_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the control bar with INVISIBLE, which keeps its layout space, then shows
                // it again on the next tap.
                if(isShow == true){
                    Lbtn_show_hide.setVisibility(View.INVISIBLE);
                    isShow = false;
                }else {
                    Lbtn_show_hide.setVisibility(View.VISIBLE);
                    isShow = true;
                }
            }
        });
    }
}
