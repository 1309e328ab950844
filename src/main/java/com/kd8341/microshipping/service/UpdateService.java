/*
 * Downloads an APK from the URL in the start intent and shows progress in a custom notification.
 * On success, that notification becomes an install shortcut. onStartCommand reads the extras,
 * resets the counters, posts the notification and starts a worker thread. The worker streams the
 * file through downloadUpdateFile and then posts DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to
 * updateHandler, which updates the notification. totalSize, updateTotalSize, progressNum,
 * updateFile and updateNotification are shared between the worker and the handler.
 */
package com.kd8341.microshipping.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.util.KdUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class UpdateService extends Service {
	/**
	 * Chooses where the file goes: true writes under pack_path on external storage, false writes
	 * to the app's private files directory.
	 */
	private boolean isSdCard = true;
	private String app_name;
	private String app_file;
	private String app_url;
	private String pack_path;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;

	private PendingIntent updatePendingIntent = null;

	private long totalSize = 0;

	/**
	 * updateTotalSize holds the server's Content-Length, which is -1 when unknown. totalSize
	 * counts the bytes actually written.
	 */
	private int updateTotalSize = 0;
	private int progressNum = 0;

	private static final int mNotificationId = 5;

	private static final int DOWNLOAD_COMPLETE = 0;

	private static final int DOWNLOAD_FAIL = 1;

	private FileOutputStream mOutPutStream = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent returns 0, which is START_STICKY_COMPATIBILITY, and starts no download.
		if (null == intent) {
			return 0;
		}
		app_name = intent.getStringExtra("APP_NAME");
		app_file = intent.getStringExtra("APP_FILE");
		app_url = intent.getStringExtra("APP_URL");
		pack_path = intent.getStringExtra("PACK_PATH");
		// The file name is the URL's last path segment and overrides APP_FILE. For example,
		// ".../files/app.apk" gives "app.apk". A URL with no slash keeps the whole string, because
		// lastIndexOf returns -1.
		if (!KdUtils.isNull(app_url)) {
			int length = app_url.length();
			int sLength = app_url.lastIndexOf("/");
			app_file = app_url.substring(sLength + 1, length);
		}
		// These counters are reset because the same service instance can be started again.
		totalSize = 0;

		updateTotalSize = 0;

		progressNum = 0;
		isSdCard = KdUtils.getStatusSD();
		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateIntent = new Intent();
		// The empty intent is a placeholder until DOWNLOAD_COMPLETE replaces it with the install
		// intent.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);

		updateNotification.icon = R.mipmap.ic_launcher;
		updateNotification.tickerText = app_name;
		updateNotification.contentView = new RemoteViews(getPackageName(), R.layout.update_notification);
		updateNotification.contentIntent = updatePendingIntent;
		updateNotification.contentView.setTextViewText(R.id.notification_text, app_name + "升级通知");
		updateNotification.contentView.setProgressBar(R.id.notification_progress, 100, progressNum, false);
		updateNotificationManager.notify(mNotificationId, updateNotification);
		// Network and file I/O run off the main thread, and results come back through
		// updateHandler.
		new Thread(new updateRunnable()).start();
		return super.onStartCommand(intent, flags, startId);
	}

	class updateRunnable implements Runnable {
		/**
		 * The message is obtained when the runnable is constructed, and each run sends it at most
		 * once.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (isSdCard) {
					File updateDir = new File(Environment.getExternalStorageDirectory(), pack_path);
					updateFile = new File(updateDir.getPath(), app_file);
					if (!updateDir.exists()) {
						updateDir.mkdirs();
					}
					if (!updateFile.exists()) {
						updateFile.createNewFile();
					}
					// Passing false truncates any earlier file with the same name.
					mOutPutStream = new FileOutputStream(updateFile, false);
				} else {
					mOutPutStream = openFileOutput(app_file, MODE_PRIVATE);
					// updateFile points at the same private file, so the install step can use one
					// path for both storage choices.
					updateFile = new File(getFilesDir(), app_file);
				}
				long downloadSize = downloadUpdateFile(app_url, updateFile, mOutPutStream);
				// Success needs a non-empty download and, when the length was known, a byte count
				// equal to it. An unknown length (-1) skips that comparison. If the count falls
				// short, no message is sent.
				if (downloadSize > 0 && (updateTotalSize < 0 || totalSize == updateTotalSize)) {
					updateHandler.sendMessage(message);
				}
			} catch (FileNotFoundException e) {
				// This case is only logged and posts no message.
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any other exception, including the 404 thrown in downloadUpdateFile, posts
				// DOWNLOAD_FAIL.
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Created when the service is constructed, so it handles messages on that thread's looper,
	 * where the notification and Toast updates run.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWNLOAD_COMPLETE:
					getApplicationContext();
					File file = getFilesDir();
					String filePath = file.getAbsolutePath();
					File apkfile = new File(filePath + "/" + app_file);
					// Uses updateFile, which the worker set, so the URI matches whichever storage
					// location was used.
					Uri uri = Uri.fromFile(updateFile);
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
					updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, PendingIntent.FLAG_IMMUTABLE);
					updateNotification.contentView.setTextViewText(R.id.notification_text, app_name + ","
							+ "下载完成,点击安装");
					updateNotification.contentView.setProgressBar(R.id.notification_progress, 100, progressNum, false);
					updateNotification.contentIntent = updatePendingIntent;
					updateNotificationManager.notify(mNotificationId, updateNotification);
					Toast.makeText(getApplicationContext(), app_name + "下载成功", Toast.LENGTH_LONG).show();
					// Expands the status bar so the finished notification is visible.
					openNotification();
					break;
				case DOWNLOAD_FAIL:
					updateNotification.defaults = Notification.DEFAULT_VIBRATE;
					updateNotification.contentView.setTextViewText(R.id.notification_text, app_name + ",下载失败");
					updateNotification.contentView.setProgressBar(R.id.notification_progress, 100, progressNum, false);
					updateNotificationManager.notify(mNotificationId, updateNotification);
					Toast.makeText(getApplicationContext(), app_name + "下载失败", Toast.LENGTH_LONG).show();
					openNotification();
					break;
			}
		}
	};

	private long downloadUpdateFile(String downloadUrl, File saveFile, FileOutputStream OutPutStream) throws Exception {
		// Formats sizes in megabytes with two decimals. For example, 3,145,728 bytes gives "3.00".
		DecimalFormat d = (DecimalFormat) NumberFormat.getInstance();
		d.applyPattern("0.00");
		int downloadCount = 0;
		int currentSize = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// getContentLength returns -1 when the server sends no length.
			updateTotalSize = httpConnection.getContentLength();
			// A 404 throws so that run posts DOWNLOAD_FAIL. For other error codes of 400 and
			// above, getInputStream itself throws.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// The stream opened in run is reused here, so the finally block below closes it.
			if (OutPutStream != null) {
				mOutPutStream = OutPutStream;
				fos = mOutPutStream;
			} else {
				fos = new FileOutputStream(saveFile, false);
			}
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// Throttles notification updates. The first chunk always updates; after that, an
				// update happens only when percent minus 1 exceeds downloadCount. For example,
				// with 1,000,000 total bytes and 50,000 read, the percent is 5, and 4 > 1 updates
				// and sets downloadCount to 2.
				if ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 1 > downloadCount) {
					downloadCount += 1;
					String totleS = d.format((double) totalSize / 1024 / 1024);
					String updateS = d.format((double) updateTotalSize / 1024 / 1024);
					// progressNum keeps its last value, which the handler reuses when it redraws
					// the bar.
					progressNum = (int) (totalSize * 100 / updateTotalSize);
					updateNotification.contentView.setTextViewText(R.id.notification_text, app_file + ", " + progressNum + "%" + "(" + totleS + "M/" + updateS + "M" + ")");
					updateNotification.contentView.setProgressBar(R.id.notification_progress, 100, progressNum, false);
					updateNotificationManager.notify(mNotificationId, updateNotification);
				}
			}
		} finally {
			// Runs on success and on failure alike. Closing fos also closes mOutPutStream when
			// they are the same object.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		// Returns the cumulative field, so it counts all bytes written since onStartCommand reset
		// it.
		return totalSize;
	}

	@Override
	public void onDestroy() {
		// Removes the progress or install notification when the service stops.
		cleanNotification();
		super.onDestroy();
	}

	public void cleanNotification() {
		updateNotificationManager.cancel(mNotificationId);
	}

	/**
	 * Calls the status bar's expand method through reflection. Any failure, such as a missing
	 * method or a denied permission, is only logged.
	 */
	public void openNotification() {
		try {
			Object statusBarManager = getSystemService("statusbar");
			Class<?> manager = Class.forName("android.app.StatusBarManager");
			Method expand = manager.getMethod("expand");
			expand.invoke(statusBarManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
