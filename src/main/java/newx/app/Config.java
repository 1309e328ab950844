/*
 * Process-wide static settings for networking, paging, image sizes and the cache path, shared by
 * the app and its base classes. setAppContext must run before any code reads the app context or
 * calls suit().
 */
package newx.app;

import android.content.Context;
import android.os.Environment;

import newx.util.Utils;

public class Config {
	private static Context appContext;
	public static String IP;
	public static String entry;
	public static Lifecycle activityLifecycle;
	public static boolean debug = false;
	public static int connectTimeout = 30*1000;
	public static int readTimeout = 30*1000;
	public static String charset = "UTF-8";
	public static int ICON_WIDTH = 60;
	public static int ICON_HEIGHT = 60;
	/**
	 * START is the first page number and COUNT the page size; the list bases treat a reply shorter
	 * than COUNT as the last page.
	 */
	public static int START = 0;
	public static int COUNT = 10;
	public static int IMAGE_QUALITY = 70;
	public static int empty_key;
	public static String cachePath;
	
	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context appContext) {
		Config.appContext = appContext;
		// A default is set only when no cache path was given, under external storage at
		// Android/data/<package>/cache.
		if (Utils.isEmpty(Config.cachePath)) {
			Config.cachePath = Environment.getExternalStorageDirectory() + "/Android/data/" + Config.appContext.getPackageName() + "/cache";
		}
	}

	public static boolean suit() {
		return SuitHolder.suit;
	}
	
	// lazily evaluated on first call to suit()
	final static class SuitHolder {
		/**
		 * Being inside a holder, this comparison runs on first access, after the context is set,
		 * and the result never changes afterwards.
		 */
		public static boolean suit = "com.kd8341.microshipping".equals(getAppContext().getPackageName());
	}
}
