/*
 * Shows a centered dialog for the given reward amount with two share buttons. The constructor
 * stores the share title, description and URL, and onCreate puts the reward into both text views
 * and wires the buttons.
 */
package com.kd8341.microshipping.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.WeiXin;

/**
 * 显示奖励对话框
 */
public class RedbagDialog extends Dialog {

    private Activity act;
    private String reward, title, desc, url;

    public RedbagDialog(Activity act, String reward, String title, String desc, String url) {
        super(act, R.style.DialogTheme);

        this.act = act;
        this.reward = reward;
        this.title = title;
        this.desc = desc;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_redbag);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        TextView name = (TextView) findViewById(R.id.name);
        // The reward string is inserted as given: name shows the amount inside a sentence, while
        // value shows it alone.
        name.setText("恭喜你获得了 " + reward + " 元大拿券");

        TextView value = (TextView) findViewById(R.id.value);
        value.setText(reward);

        findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share the same title, desc and url through a new WeiXin for each
                // click and differ only in the last flag. Neither click dismisses the dialog.
                new WeiXin(act).share(title, desc, url, false);
            }
        });

        findViewById(R.id.pengyou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WeiXin(act).share(title, desc, url, true);
            }
        });
    }
}
