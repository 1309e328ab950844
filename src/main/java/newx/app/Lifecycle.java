/*
 * Empty hook methods for activity create, resume and pause.
 */
package newx.app;

import android.content.Context;

public class Lifecycle {
	protected void onCreate(Context context) {
		
	}
	
	protected void onResume(Context context) {
		
	}
	
	protected void onPause(Context context) {
		
	}
}
