/*
 * A base activity that registers each instance with the application object on create, and passes
 * resume and pause on to the optional global Config.activityLifecycle hook.
 */
package newx.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Config's app context must be set to a BaseApplication before any such activity is
		// created, or this cast fails.
		BaseApplication application = (BaseApplication) Config.getAppContext();
		application.addActivity(this);
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		if (Config.activityLifecycle != null) {
			Config.activityLifecycle.onPause(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (Config.activityLifecycle != null) {
			Config.activityLifecycle.onResume(this);
		}
	}
}
