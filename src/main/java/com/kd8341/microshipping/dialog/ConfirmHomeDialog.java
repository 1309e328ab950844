/*
 * Fills a confirm dialog through the same builder-style flow: the four setters store a caption, a
 * message and up to two buttons and return this, and onCreate applies them once, so they must be
 * called before the first show. Each part sits in its own container, and it is whole containers
 * that are hidden or made clickable.
 */
package com.kd8341.microshipping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kd8341.microshipping.R;

import newx.util.UIUtils;
import newx.util.Utils;

/**
 * 自定义标题的对话框
 */
public class ConfirmHomeDialog extends Dialog {

	private Context context;
	private LinearLayout titleLayout;
	private TextView title;
	private CharSequence titleStr;
	private LinearLayout msgLayout;
	private TextView message;
	private CharSequence msgStr;
	private RelativeLayout lay_positive;
	private TextView positive;
	private CharSequence positiveStr;
	private View.OnClickListener positiveListener;
	private RelativeLayout lay_negative;
	private TextView negative;
	private CharSequence negativeStr;
	private View.OnClickListener negativeListener;
	private boolean bYes;
	private boolean bNo;

	public ConfirmHomeDialog(Context context) {
		super(context, R.style.DialogTheme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_home_confirm);
		// Width is the screen width minus 60, and height wraps the content.
		getWindow().setLayout(UIUtils.getScreenW(context) - 60,
				LayoutParams.WRAP_CONTENT);
		titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		msgLayout = (LinearLayout) findViewById(R.id.msgLayout);
		title = (TextView) findViewById(R.id.title);
		// A null or empty caption hides the whole titleLayout, not just the text view; the message
		// uses msgLayout the same way.
		if (titleStr == null || Utils.isEmpty(titleStr.toString())) {
			titleLayout.setVisibility(View.GONE);
		} else {
			title.setText(titleStr);
		}

		message = (TextView) findViewById(R.id.message);
		if (msgStr == null || Utils.isEmpty(msgStr.toString())) {
			msgLayout.setVisibility(View.GONE);
		} else {
			message.setText(msgStr);
		}
		negative = (TextView) findViewById(R.id.negative);
		lay_negative = (RelativeLayout) findViewById(R.id.lay_negative);
		negative.setText(negativeStr == null ? "" : negativeStr);
		// Clicks are taken by the RelativeLayout around the label, so the whole area responds; the
		// optional listener runs first, then the dialog dismisses.
		lay_negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (negativeListener != null) {
					negativeListener.onClick(v);
				}
				dismiss();
			}
		});

		positive = (TextView) findViewById(R.id.positive);
		lay_positive = (RelativeLayout) findViewById(R.id.lay_positive);
		// Null text becomes an empty label.
		positive.setText(positiveStr == null ? "" : positiveStr);
		lay_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (positiveListener != null) {
					positiveListener.onClick(v);
				}
				dismiss();
			}
		});

		// A button stays only if its setter was called. Example: with just setNegativeButton, bYes
		// is false, lay_positive is hidden and only the negative area remains. No divider is
		// toggled here.
		if (!bYes) {
			lay_positive.setVisibility(View.GONE);
		}
		if (!bNo) {
			lay_negative.setVisibility(View.GONE);
		}
	}

	public ConfirmHomeDialog setCaption(CharSequence str) {
		titleStr = str;

		return this;
	}

	public ConfirmHomeDialog setMessage(CharSequence str) {
		msgStr = str;

		return this;
	}

	public ConfirmHomeDialog setPositiveButton(CharSequence text,
			View.OnClickListener l) {
		bYes = true;
		positiveStr = text;
		positiveListener = l;

		return this;
	}

	public ConfirmHomeDialog setNegativeButton(CharSequence text,
			View.OnClickListener l) {
		bNo = true;
		negativeStr = text;
		negativeListener = l;

		return this;
	}
}
