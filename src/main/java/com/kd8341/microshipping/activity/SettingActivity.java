package com.kd8341.microshipping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.util.Constant;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;

import newx.app.BaseActivity;
import newx.component.net.HttpRequest;

/**
 * 设置：关于我们、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is a plain handler, and no logout reply is read.
     */
    private HttpHandle handle = new HttpHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.logout:
                logout();
                break;
        }
    }

    /**
     * 退出登录：通知服务器作废令牌，清除本地账号，回到登录页
     */
    private void logout() {
        // The params carry the token before it is cleared. A priority request shows no progress
        // dialog, since this screen closes at once.
        HttpRequest.getInstance().post(this, Urls.logout, KdUtils.getLoginParams(), Obj.class, handle, true);

        // The local account is cleared right after the request is queued, without waiting for the
        // server's reply.
        DataBase.getInstance().clearAccount();
        Global.user = null;
        // Chat ends too, and its saved id goes, so the next account fetches and signs in with its own.
        EMClient.getInstance().logout(true);
        getSharedPreferences(Constant.HX, MODE_PRIVATE).edit().remove(Constant.HXID).remove(Constant.HXPWD).apply();

        // The screens below need a signed-in user, so the task starts over at the sign-in screen.
        Intent intent = new Intent(this, LoginActivityNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // CLEAR_TASK already drops the rest of the task, and this screen also finishes itself.
        finish();
    }
}
