/*
 * Bottom sheet for unfollowing. The confirm row calls delete and then dismisses, and the cancel
 * row only dismisses. delete is empty here, so a caller must override it to do the actual
 * unfollow.
 */
package com.kd8341.microshipping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.kd8341.microshipping.R;

/**
 * 取消关注对话框：点“取消关注”调用 delete()（由调用者覆盖）后关闭，点“取消”直接关闭。
 */
public class CancelConcernDialog extends Dialog {

    public CancelConcernDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_concern);
        // Full width and pinned to the bottom. This must run after setContentView, so that the
        // window's layout applies to the inflated content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.tv_cancelConcern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete runs before dismiss, so an override still sees the dialog showing while
                // it starts its work.
                delete();
                dismiss();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 确认取消关注
     */
    public void delete() {
    }
}
