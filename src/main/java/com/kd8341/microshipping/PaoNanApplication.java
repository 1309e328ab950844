/*
 * Sets up the process once at start, before any activity runs. It fills the shared network and
 * lifecycle settings in Config and loads the bundled region and area JSON into RegionManager. It
 * restores the saved account into Global.user, then starts push, the map, the image loader and the
 * chat helper. A static instance and context are kept for code that has no Context of its own, and
 * MultiDex is installed before onCreate.
 */
package com.kd8341.microshipping;

import android.content.Context;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.kd8341.microshipping.component.BMap;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.component.RegionManager;
import com.kd8341.microshipping.im.DemoHelper;
import com.kd8341.microshipping.model.Region;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.kd8341.microshipping.widget.CustomProgress;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import newx.app.BaseApplication;
import newx.app.Config;
import newx.app.Lifecycle;
import newx.component.net.HttpRequest;
import newx.util.FileUtils;
import newx.util.Utils;

public class PaoNanApplication extends BaseApplication {
	public static int MSG_COUNT = 0;
	public static String currentUserNick = "";
	public static boolean DEBUG_MODE = false;
	public static String courierId = "";

	public static int screen_width = 0, screen_height = 0, image_width = 0;// 屏幕尺寸

	public final String PREF_USERNAME = "username";

	@Override
	public void onCreate() {
	    super.onCreate();

	    // The app context is registered first, ahead of the other Config values and the components
	    // started below.
	    Config.setAppContext(this);

	    applicationContext = this;
	    instance = this;
		Config.START = 1;
		Config.COUNT = 10;
		Config.debug = false;
		Config.connectTimeout = 10 * 1000;
		Config.readTimeout = 10 * 1000;
		Config.empty_key = R.id.tag_empty;
		// Each activity resume and pause is forwarded to the analytics agent, so single activities
		// don't have to report it themselves.
		Config.activityLifecycle = new Lifecycle() {
			@Override
			protected void onResume(Context context) {
				MobclickAgent.onResume(context);
			}
			@Override
			protected void onPause(Context context) {
				MobclickAgent.onPause(context);
			}
		};

		HttpRequest.getInstance().setProgressListener(CustomProgress.getInstance());




		// Both raw resources are read as UTF-8 text. Any read or parse failure here happens during
		// startup, before any screen appears.
		String regions = FileUtils.read(getResources().openRawResource(R.raw.region),"UTF-8");
		String area = FileUtils.read(getResources().openRawResource(R.raw.area),"UTF-8");
		// The TypeToken keeps the generic List<Region> type for the JSON parser, and the result is
		// cast back to that list type.
		RegionManager.regions = (List<Region>) Utils.fromJson(regions,
				new TypeToken<List<Region>>() {}.getType());
		RegionManager.area = (List<Region>) Utils.fromJson(area,
				new TypeToken<List<Region>>() {}.getType());

		// The account is restored from the local database here, so Global.user is already set when
		// the first activity reads it.
		Global.user = DataBase.getInstance().getAccount();

		// 启动JPush推送
		JPushInterface.init(this);

		// 初始化百度Map
		BMap.getInstance().init();

		// 初始化图片加载器
		ImageLoaderUtils.initLoader();
		ImageLoaderUtils.initOptions();

		DemoHelper.getInstance().init(applicationContext);

	}

	/**
	 * Assigned in onCreate, so getInstance returns null only if called before the application is
	 * created.
	 */
	private static PaoNanApplication instance;

	public static Context applicationContext;

	public static PaoNanApplication getInstance() {
		return instance;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed in attachBaseContext so classes in secondary dex files can load
		// before onCreate runs.
		MultiDex.install(this);
	}
}
