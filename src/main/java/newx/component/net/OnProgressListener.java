/*
 * Shows a progress indicator for a context and hides it again.
 */
package newx.component.net;

import android.content.Context;

public interface OnProgressListener {
	void showProgress(Context context);

	void hideProgress();
}
