/*
 * Records microphone audio into a timestamped AMR file under the cache directory's voice folder.
 * While recording, it reports a loudness level to a listener. startRecording opens the recorder,
 * sets recording to true and starts the level loop. stopRecoding or discardRecording end it, and
 * both go through release, which clears the flag, cancels the loop and frees the MediaRecorder.
 * Only one recording is live at a time, because startRecording first discards any recording still
 * in progress.
 */
package com.kd8341.microshipping.component;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

import newx.app.Config;

/**
 * 录音：用 MediaRecorder 把麦克风录成 AMR 文件，放在缓存目录的 voice 下。
 * 录音时每 100 毫秒在 UI 线程回调一次音量等级（0..13）。
 */
public class VoiceRecorder {

	/**
	 * 录音没能开始（没有录音权限或设备不可用）时 stopRecoding 的返回值
	 */
	public static final int NO_RECORD = -1011;

	/**
	 * Delay in milliseconds between two level callbacks.
	 */
	private static final int INTERVAL = 100;
	/**
	 * Number of level steps, so reported levels run from 0 to LEVELS - 1.
	 */
	private static final int LEVELS = 14;

	private MediaRecorder recorder;
	private boolean recording;
	private long startTime;
	private String voiceFilePath;
	private String voiceFileName;
	private File file;

	private OnVoiceRecorderListener listener;
	/**
	 * Bound to the main looper, so onRecording is always called on the UI thread, whichever thread
	 * started the recording.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable levelTask = new Runnable() {
		@Override
		public void run() {
			// release clears recording before it removes the callbacks, so a run that was already
			// queued stops here without touching a released recorder.
			if (!recording) {
				return;
			}
			int level = 0;
			try {
				// getMaxAmplitude gives the peak since the last call, at most 32767, which is
				// scaled onto 0..13. For example, a peak of 16384 gives 16384 * 14 / 32768 = 7.
				level = recorder.getMaxAmplitude() * LEVELS / 0x8000;
			} catch (Exception e) {
			}
			// Clamps the result so that a failed read or an unexpected amplitude still yields a
			// level from 0 to 13.
			level = Math.max(0, Math.min(LEVELS - 1, level));
			if (listener != null) {
				listener.onRecording(level);
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	public VoiceRecorder(OnVoiceRecorderListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始录音，失败时抛出异常（通常是没有录音权限）
	 */
	public void startRecording() throws Exception {
		// Drops any recording still in progress, so that two recorders never hold the microphone
		// at once.
		discardRecording();
		File dir = new File(Config.cachePath, "voice");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The millisecond timestamp makes each file name distinct, so an earlier recording that a
		// caller still uses is not overwritten.
		voiceFileName = "voice_" + System.currentTimeMillis() + ".amr";
		file = new File(dir, voiceFileName);
		voiceFilePath = file.getAbsolutePath();
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioChannels(1);
			recorder.setAudioSamplingRate(8000);
			recorder.setAudioEncodingBitRate(64);
			recorder.setOutputFile(voiceFilePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// On any setup failure, frees the recorder and removes the partial file. recording
			// stays false, so a later stopRecoding returns NO_RECORD.
			release();
			file.delete();
			throw e;
		}
		recording = true;
		startTime = SystemClock.elapsedRealtime();
		handler.post(levelTask);
	}

	/**
	 * 停止录音
	 *
	 * @return 录音秒数；录音没能开始时返回 -1011。不足 1 秒的录音文件会被删除
	 */
	public int stopRecoding() {
		if (!recording) {
			return NO_RECORD;
		}
		// Whole seconds, truncated. For example, 1900 ms gives 1.
		int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		try {
			recorder.stop();
		} catch (Exception e) {
			// 刚开始就停止时 MediaRecorder 会抛异常，这段录音无效
			seconds = 0;
		}
		release();
		// A missing or empty file means nothing usable was captured, whatever the elapsed time
		// was.
		if (!file.isFile() || file.length() == 0) {
			file.delete();
			return NO_RECORD;
		}
		// Under one second the file is deleted, but the method still returns the count, 0. Callers
		// must treat 0 as "too short" rather than as a path they can use.
		if (seconds < 1) {
			file.delete();
		}
		return seconds;
	}

	/**
	 * 放弃录音并删除文件，没有在录音时调用也没有关系
	 */
	public void discardRecording() {
		// Without an active recording this does nothing, so a file that an earlier stopRecoding
		// kept is left in place.
		if (!recording) {
			return;
		}
		try {
			recorder.stop();
		} catch (Exception e) {
		}
		release();
		if (file != null) {
			file.delete();
		}
	}

	/**
	 * Safe to call more than once: recorder is set to null after release, and the flag and
	 * callbacks are simply reset again.
	 */
	private void release() {
		recording = false;
		handler.removeCallbacks(levelTask);
		if (recorder != null) {
			try {
				recorder.release();
			} catch (Exception e) {
			}
			recorder = null;
		}
	}

	public String getVoiceFilePath() {
		return voiceFilePath;
	}

	public String getVoiceFileName() {
		return voiceFileName;
	}

	public interface OnVoiceRecorderListener {
		void onRecording(int level);
	}
}
