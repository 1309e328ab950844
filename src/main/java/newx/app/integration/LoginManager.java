/*
 * Runs an action that needs login. If the user is already logged in, the action runs now;
 * otherwise it is stored in one static slot and the login screen is started. The login flow must
 * call afterLogin to run the stored action and clear it.
 */
package newx.app.integration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 需要登录的操作：已登录时立即执行，否则保留操作并打开登录页，登录后执行
 */
public class LoginManager {
	/**
	 * Only one action can wait at a time: a later execute replaces an earlier pending action, and
	 * a logged-in run clears it.
	 */
	private static OnLoginListener pending;

	public interface OnLoginListener {
		void afterLogin();
	}

	public static void execute(Context context, Class<?> loginActivity, boolean loggedIn, OnLoginListener listener) {
		execute(context, new Intent(context, loginActivity), loggedIn, listener);
	}

	public static void execute(Context context, Intent loginIntent, boolean loggedIn, OnLoginListener listener) {
		if (loggedIn) {
			pending = null;
			listener.afterLogin();
		} else {
			pending = listener;
			// Starting an activity from a non-Activity context, such as the application, requires
			// FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(loginIntent);
		}
	}

	public static void afterLogin() {
		OnLoginListener listener = pending;
		// The slot is cleared before the action runs, so each stored action fires at most once.
		pending = null;
		if (listener != null) {
			listener.afterLogin();
		}
	}
}
