/*
 * Builds a confirm dialog in builder style: setCaption, setMessage, setPositiveButton and
 * setNegativeButton only store values and return this, and onCreate reads them once to fill the
 * layout. These calls must therefore come before the dialog is first shown, because later calls
 * change fields the views never read again. Each button runs its optional listener and then
 * dismisses. A button appears only if its setter was called, and the divider line appears only
 * when both were.
 */
package com.kd8341.microshipping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.kd8341.microshipping.R;

import newx.util.UIUtils;
import newx.util.Utils;

/**
 * 自定义标题的对话框
 */
public class ConfirmDialog extends Dialog {

    private Context context;
    private TextView title;
    private CharSequence titleStr;
    private TextView message;
    private CharSequence msgStr;
    private View line;
    private TextView positive;
    private CharSequence positiveStr;
    private View.OnClickListener positiveListener;
    private TextView negative;
    private CharSequence negativeStr;
    private View.OnClickListener negativeListener;
    private boolean bYes;
    private boolean bNo;

    public ConfirmDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        // Width is the screen width minus 60, so the dialog never spans edge to edge, and height
        // follows the content.
        getWindow().setLayout(UIUtils.getScreenW(context) - 60, LayoutParams.WRAP_CONTENT);

        title = (TextView) findViewById(R.id.title);
        // A null or empty caption hides the title view instead of leaving a blank row; the message
        // below follows the same rule.
        if (titleStr == null || Utils.isEmpty(titleStr.toString())) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleStr);
        }
        
        message = (TextView) findViewById(R.id.message);
        if (msgStr == null || Utils.isEmpty(msgStr.toString())) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(msgStr);
        }

        line = (View) findViewById(R.id.line);
        negative = (TextView) findViewById(R.id.negative);
        // Null label text is replaced by an empty string.
        negative.setText(negativeStr == null ? "" : negativeStr);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                // dismiss runs after the listener whether or not one was given, so a click always
                // closes the dialog.
                dismiss();
            }
        });

        positive = (TextView) findViewById(R.id.positive);
        positive.setText(positiveStr == null ? "" : positiveStr);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                dismiss();
            }
        });

        // Example: only setPositiveButton was called, so bNo stays false; the negative button and
        // the line are both hidden, leaving one button.
        if (!bYes) {
            positive.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        if (!bNo) {
            negative.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    public ConfirmDialog setCaption(CharSequence str) {
        titleStr = str;

        return this;
    }

    public ConfirmDialog setMessage(CharSequence str) {
        msgStr = str;

        return this;
    }

    public ConfirmDialog setPositiveButton(CharSequence text, View.OnClickListener l) {
        bYes = true;
        positiveStr = text;
        positiveListener = l;

        return this;
    }

    public ConfirmDialog setNegativeButton(CharSequence text, View.OnClickListener l) {
        bNo = true;
        negativeStr = text;
        negativeListener = l;

        return this;
    }
}
