package newx.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity twin of BaseFragmentActivity: registers with the application and forwards pause and
 * resume to the optional global Lifecycle hook.
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context from Config must be a BaseApplication, or this cast throws
		// ClassCastException.
		BaseApplication application = (BaseApplication) Config.getAppContext();
		application.addActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The global hook is optional; when unset, pause and resume do nothing extra.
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
