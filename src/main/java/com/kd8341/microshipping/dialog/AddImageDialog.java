/*
 * Shows a one-action dialog whose single text view forwards clicks to an optional OnImageListener,
 * which the caller supplies through setImageListener and handles in addImage.
 */
package com.kd8341.microshipping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kd8341.microshipping.R;

public class AddImageDialog extends Dialog {

    public interface OnImageListener {

        public void addImage();
    }

    private TextView tv_addImage;
    private OnImageListener mImageListener;

    public AddImageDialog(Context context, int theme) {
        super(context, theme);
    }

    public AddImageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_image);
        tv_addImage = (TextView) findViewById(R.id.tv_addImage);

        tv_addImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so it may be set before or after the
                // dialog is shown. With none set, the click does nothing, and this dialog never
                // dismisses itself here.
                if (mImageListener != null) {
                    mImageListener.addImage();
                }
            }
        });
    }

    public void setImageListener(OnImageListener mImageListener) {
        this.mImageListener = mImageListener;
    }
}
