/*
 * Plays a video in a Vitamio VideoView, with a play/pause button, a seek bar, elapsed and total
 * time labels, and a tap area that shows or hides the control bar. initIntent chooses the source:
 * a "PersonVideoAdapter" extra of 2 means a plain "videoUrl" string, and any other value means a
 * serialized AnswerInfo whose file is played. initData calls initVideo, which sets the URI, posts
 * the one-second Handler tick, starts playback once prepared and attaches the button and seek bar
 * listeners. The tick, setPlayOrPause and the seek bar callbacks all drive the same VideoView, and
 * isChanged decides whether the next play/pause tap resumes or pauses.
 */
package com.kd8341.microshipping.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.AnswerInfo;
import com.kd8341.microshipping.util.LogUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

/**
 * 视频播放的Activity
 */
public class PlayActivity extends BasicActivity {

	/**
	 * vitamio播放控件
	 */
	private VideoView mVideo;

    //播放与暂停视图
    private ImageView btn_video;
    //播放进度条控件
    private SeekBar seek_video;
    //显示当前进度
    private TextView tv_current;
    //显示当前时长
    private TextView tv_durent;

    /**
     * Whether the control bar Lbtn_show_hide is visible; it starts true and each tap on Fbtn_show
     * flips it.
     */
    private Boolean isShow = true;

    private FrameLayout Fbtn_show;

    private LinearLayout Lbtn_show_hide;

    private ProgressBar progressBar;

    /**
     * Toggle flag for setPlayOrPause: it starts false, so the first tap always takes the pause
     * branch, and true means the next tap may resume.
     */
    private boolean isChanged = false;

    private String videoUrl;

    private AnswerInfo answerInfo;

    /**
     * Stays -1 until initIntent overwrites it; only the value 2 selects videoUrl, and every other
     * value selects answerInfo.
     */
    private int type = -1;

	public PlayActivity() {
		// The constructor only points the inherited mLayoutResID at the video player layout.
		mLayoutResID = R.layout.activity_play_video;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending tick stops the self-reposting message from touching the views of an
		// activity that has been destroyed.
		mHandler.removeMessages(1);
	}

    /**
     * The tick message (what == 1) reposts itself every 1000 ms, so progress text, seek bar and
     * duration refresh once a second until removeMessages(1) is called in setPlayOrPause or
     * onDestroy; each tick also restarts playback if the view is not playing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tv_current.setText(generateTime(mVideo.getCurrentPosition()));
                    seek_video.setProgress((int) mVideo.getCurrentPosition());
                    if(mVideo.isPlaying()){

                    }else{
                        mVideo.start();
                    }
                    tv_durent.setText(generateTime(mVideo.getDuration()));
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                default:
                    break;
            }
        }
    };

	private void initVideo() {
        // When type is not 2 and answerInfo is null, no URI is set, but the tick and all listeners
        // below are still installed.
        if (type==2){
            mVideo.setVideoURI(Uri.parse(videoUrl));
        }else {
            if (answerInfo!=null){
                mVideo.setVideoURI(Uri.parse(answerInfo.file));
            }
        }


		mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogUtils.e("onError");
				// The error is logged, and returning false reports it as not handled.
				return false;
			}
		});
        // The first tick fires one second later whether or not onPrepared has run yet, so the
        // labels start updating on their own schedule.
        mHandler.sendEmptyMessageDelayed(1, 1000);
        mVideo.requestFocus();
     // 监听视频加载完成
        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mVideo.start();
                int videoTime =(int) mVideo.getDuration();
                // The seek bar's maximum is the duration in milliseconds, so the tick's
                // setProgress(currentPosition) and seekTo(progress) share one unit; a 90 s video
                // gives a maximum of 90000.
                seek_video.setMax(videoTime);
                LogUtils.i("时长："+videoTime);
            }
        });
		setLisener();
	}


    /**
     * 格式化时间
     * @param time
     * @return
     */
    public static String generateTime(long time){
        // Converts milliseconds to whole seconds, dropping the remainder. For example, 3725000 ms
        // gives 3725 s, so seconds 5, minutes 62 % 60 = 2 and hours 1, giving "01:02:05". 125000
        // ms has no hours and gives "02:05".
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    @Override
	public void initView() {
		mVideo = (VideoView) findViewById(R.id.vv);

        btn_video = (ImageView) findViewById(R.id.btn_video);
        seek_video = (SeekBar) findViewById(R.id.seek_video);
        tv_current = (TextView) findViewById(R.id.tv_current);
        tv_durent = (TextView) findViewById(R.id.tv_durent);
        Fbtn_show = (FrameLayout) findViewById(R.id.Fbtn_show);
        Lbtn_show_hide = (LinearLayout)findViewById(R.id.Lbtn_show_hide);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

	}

    /**
     * 设置暂停与播放
     */
    private void setPlayOrPause() {
        // Resumes only when the video is stopped and isChanged is true; otherwise it pauses.
        // Trace: first tap (false) pauses and sets true; second tap starts, reposts the tick and
        // sets false. If playback was resumed in another way, such as by the seek bar, while
        // isChanged is true, the tap pauses instead.
        if (!mVideo.isPlaying() && isChanged) {
            btn_video.setImageDrawable(getResources().getDrawable(R.mipmap.pause));


            mVideo.start();
            mHandler.sendEmptyMessage(1);
        } else {
            btn_video.setImageDrawable(getResources().getDrawable(R.mipmap.play));

            mVideo.pause();
            mHandler.removeMessages(1);
        }
        isChanged = !isChanged;
    }








	@Override
	public void initObserver() {
        Fbtn_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShow == true){
                    Lbtn_show_hide.setVisibility(View.INVISIBLE);
                    isShow = false;
                }else {
                    Lbtn_show_hide.setVisibility(View.VISIBLE);
                    isShow = true;
                }
            }
        });

        // 播放完成
        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // 特殊状态的监听；开始缓冲
        mVideo.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Both buffering events end with the progress bar hidden: the start event hides it
                // at once, and the end event hides it only while the player is playing.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    progressBar.setVisibility(View.GONE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (mp.isPlaying()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
	}

	@Override
	public void initIntent() {
        // A missing extra yields 0, so an Intent without it takes the AnswerInfo path.
        type =getIntent().getIntExtra("PersonVideoAdapter",0);
        if (type==2){
            videoUrl = getIntent().getStringExtra("videoUrl");
        }else {
            answerInfo = (AnswerInfo) getIntent().getSerializableExtra("answerInfo");
            LogUtils.d("视频路径"+answerInfo.file);
        }


	}

	@Override
	public void initData() {
        initVideo();

	}

	@Override
	public void saveData() {

	}


    private void setLisener() {
        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setPlayOrPause();

            }
        });

        seek_video.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // While the user drags the bar (not on the one-second tick's updates), a playing
                // video is paused; onStopTrackingTouch starts it again.
                seekBar.setProgress(progress);
                if(fromUser && mVideo.isPlaying()){
                    mVideo.pause();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(mVideo.isPlaying()){
                    mVideo.pause();
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Playback paused by the drag is restarted, and then it jumps to the dragged
                // position, which is in milliseconds because of the seek bar's maximum.
                if(mVideo.isPlaying()){

                }else{

                    mVideo.start();
                }
                mVideo.seekTo(seekBar.getProgress());

            }
        });


        // Tapping the elapsed-time label does the same as the play/pause button, including
        // flipping isChanged.
        tv_current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlayOrPause();
            }
        });

    }
}
