/*
 * Keeps weak references to the activities passed to addActivity. On exit it finishes those still
 * alive and not already finishing, then kills the app's own process.
 */
package newx.app;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开过的Activity，exit时全部关闭并结束进程
 */
public class BaseApplication extends Application {
	/**
	 * Weak references let closed activities be garbage collected; entries leave the list only
	 * through exit, so cleared references stay in it until then.
	 */
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	public void exit() {
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
