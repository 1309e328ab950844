/*
 * Shows one shared, non-cancelable progress dialog through the OnProgressListener callbacks. The
 * single instance is created lazily by a holder class; showProgress opens a new dialog only when
 * none is showing, and hideProgress closes it unless setHideable(false) has been called.
 */
package com.kd8341.microshipping.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.kd8341.microshipping.R;

import newx.component.net.OnProgressListener;

public class CustomProgress implements OnProgressListener {
    private CustomProgressDialog dialog;
    /**
     * While false, hideProgress leaves the dialog up; the flag stays set on the shared instance
     * until it is changed again.
     */
    private boolean hideable = true;
    private CustomProgress() {

    }

    public static CustomProgress getInstance() {
        return CustomProgressFactory.instance;
    }

    private static class CustomProgressFactory {
        private static CustomProgress instance = new CustomProgress();
    }

    private class CustomProgressDialog extends ProgressDialog {
        public CustomProgressDialog(Context context) {
            super(context, R.style.ProgressDlgTheme);
        }

        public CustomProgressDialog(Context ctx, int theme) {
            super(ctx, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.widget_dialog_progress);
        }
    }

    @Override
    public void showProgress(Context ctx) {
        // A dialog that is already showing is reused, so nested show calls open only one;
        // otherwise a fresh dialog is built for the given context.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new CustomProgressDialog(ctx);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (dialog != null && dialog.isShowing() && hideable) {
            dialog.cancel();
        }
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }
}
