/*
 * Plays one audio file at a time through a single reusable MediaPlayer and keeps a play/pause
 * ImageView in step with it. The two-argument play is the toggle: it picks pause, resume or a
 * fresh start from isPlaying() and the playing flag. A fresh start goes through play(path,
 * listener), and its completion comes back through onCompletion to that listener. destroy releases
 * the player, so it has to be the last call.
 */
package com.kd8341.microshipping.component;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.kd8341.microshipping.R;

/**
 * Toggling uses the player's own isPlaying() plus the playing flag, which stays true from the
 * first start until completion or stopPlay.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener
{
	private final String TAG = AudioPlayer.class.getSimpleName();

	private MediaPlayer mPlayer;
	private OnPlayListener mPlayListener;
	
	private boolean  playing ;

	public AudioPlayer()
	{
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
	}

	/**
	 * Resets, prepares synchronously from path, starts, and returns the duration in milliseconds.
	 * It returns 0 if any step throws, because the exception is swallowed. The listener is stored
	 * first so that onCompletion reports to it.
	 */
	public int play(String path, OnPlayListener listener)
	{
		mPlayListener = listener;
		int duration = 0;

		mPlayer.reset();
		try
		{
			mPlayer.setDataSource(path);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.prepare();
			mPlayer.start();
			duration = mPlayer.getDuration();
		}
		catch (Exception ex)
		{
		}

		return duration;
	}

	public void play(final ImageView play, final String audioPath)
	{
		if (isPlaying())
		{
            play.setImageResource(R.mipmap.ic_play);
			pause();
		}
		else
		{
			// Still true means an earlier start was paused rather than finished, so playback
			// resumes instead of restarting.
			if (playing)
			{
				start();
			}
			else{
				play(audioPath,new OnPlayListener()
				{
					@Override
					public void onPlayComplete()
					{
						play.setImageResource(R.mipmap.ic_play);
						playing = false;
					}
				});
			}
			// Read back from the player. If the fresh start failed, this is false, the icon shows
			// play, and the next tap tries a fresh start again.
			playing = isPlaying();
			play.setImageResource(playing ? R.mipmap.ic_pause : R.mipmap.ic_play);
		
		}
	}

	/**
	 * desc : 获取当前播放进度
	 */
	public int getCurrentPosition()
	{
		return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
	}

	public void pause()
	{
		mPlayer.pause();
	}

	public void start()
	{
		mPlayer.start();
	}

	public void stopPlay()
	{
		// Acts only while sound is actually playing; a paused player is left as is and playing
		// stays true.
		if (mPlayer != null && mPlayer.isPlaying())
		{
			mPlayListener=null;
			mPlayer.stop();
			playing = false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (mPlayListener != null)
		{
			mPlayListener.onPlayComplete();
		}
	}

	public boolean isPlaying()
	{
		return mPlayer != null ? mPlayer.isPlaying() : false;
	}

	public interface OnPlayListener
	{
		public void onPlayComplete();
	}

	public void destroy()
	{
		mPlayer.release();
		mPlayer = null;
	}
}
