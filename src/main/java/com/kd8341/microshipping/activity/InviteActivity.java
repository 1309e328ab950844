/*
 * Shows the invite reward amounts and links to the invite list and to the two share screens.
 * onCreate binds the Holder views, wires three clicks and fires one GET request. KdHandle writes
 * the userMoney and courierMoney of the reply into the two labels once it arrives.
 */
package com.kd8341.microshipping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.ShareMoney;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;

import newx.app.BaseActivity;
import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.UIUtils;

public class InviteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag of the reward request, used by KdHandle to recognise its reply.
     */
    private String infoTag;

    private HttpHandle handle = new KdHandle();
    private Holder h;

    /**
     * Bound by UIUtils.findView in onCreate; KdHandle writes into it.
     */
    public static class Holder {
        TextView user_reward;
        TextView paonan_reward;
    }

    class KdHandle extends HttpHandle {

        @Override
        public void onNoResponse(String tag) {
            super.onNoResponse(tag);
        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            if (result.tag.equals(infoTag)) {
                ShareMoney d = (ShareMoney) result.data;
                // Null data leaves the labels as laid out.
                if (d != null) {
                    h.user_reward.setText(d.userMoney);
                    h.paonan_reward.setText(d.courierMoney);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_invite);

        // h is bound before request() is issued, since KdHandle writes into it when the reply
        // arrives.
        h = UIUtils.findView(this, Holder.class);
        UIUtils.onClick(this, new String[] { "list", "paonan", "user" }, this);

        request();
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        switch (v.getId()) {
            case R.id.list:
                i = new Intent(this, InviteListActivity.class);
                break;
            case R.id.user:
                i = new Intent(this, ShareActivity.class);
                // The "user" row opens ShareActivity with type "1" and the "paonan" row with type
                // "2".
                i.putExtra("type", "1");
                break;
            case R.id.paonan:
                i = new Intent(this, ShareActivity.class);
                i.putExtra("type", "2");
                break;
        }
        // For any other id, i stays null and nothing is started.
        if (i != null) {
            startActivity(i);
        }
    }

    private void request() {
        // A single GET with the login parameters; the returned tag is kept for matching.
        infoTag = HttpRequest.getInstance().get(this, Urls.shareMoney, KdUtils.getLoginParams(), ShareMoney.class, handle, false);
    }
}
