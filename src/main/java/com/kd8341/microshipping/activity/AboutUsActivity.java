/*
 * Shows the app version and lets the user check the server for a newer one or call customer
 * service. checkUpdate sends the current version to the version endpoint and keeps the tag the
 * request returns. KdHandle compares each finished result with that tag and acts only on this
 * request's reply. A reply with code 1 shows a dialog whose positive button opens the update URL.
 * Any other code shows a short "no update" toast. While the activity exists, Global.aboutActivity
 * is true.
 */
package com.kd8341.microshipping.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.dialog.ConfirmHomeDialog;
import com.kd8341.microshipping.model.Version;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.util.HashMap;
import java.util.Map;

import newx.app.BaseActivity;
import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.HttpUtils;
import newx.util.UIUtils;
import newx.util.Utils;

public class AboutUsActivity extends BaseActivity {

    private AlertDialog ad = null;
    /**
     * Tag returned by the version request. Results whose tag differs are ignored by KdHandle.
     */
    private String updateTag = "";  //检查版本更新
    /**
     * One handler instance serves every request this screen makes, which is why results are told
     * apart by tag.
     */
    private HttpHandle handle = new KdHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Global flag that other code can read to tell whether this screen is alive. onDestroy
        // clears it.
        Global.aboutActivity = true;
        init();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Global.aboutActivity = false;
    }


    private void init() {
        TextView version = (TextView) findViewById(R.id.version);
        // The version name is shown with a "V " prefix, e.g. "V 1.2".
        version.setText("V "+Utils.getAppVersion(this));
        int w = UIUtils.getScreenW(this)/2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,w);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });


        // Tapping the phone row hands the call to KdUtils.callService with this activity as the
        // context.
        findViewById(R.id.phone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KdUtils.callService(AboutUsActivity.this);
            }
        });

    }
    private void update() {
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                hideProgress();
                if (updateStatus == UpdateStatus.Yes) { // has update
                    UmengUpdateAgent.showUpdateDialog(AboutUsActivity.this, updateInfo);
                } else if (Global.aboutActivity) {
                    Utils.showToast(AboutUsActivity.this, "没有更新");
                }
            }

        });
        UmengUpdateAgent.forceUpdate(this);
        showProgress();
    }

    private void showProgress() {
        if (ad == null) {
            ad = new AlertDialog.Builder(this).create();
            ad.setMessage("正在检查更新...");
        }
        if (HttpUtils.checkConnection(this)) {
            ad.show();
        } else {
            Utils.showToast(this, "网络不给力！");
        }
    }

    private void hideProgress() {
        if (ad != null && ad.isShowing()) {
            ad.cancel();
        }
    }


    /**
     * The current app version is sent as the "version" parameter in a GET to Urls.version, and the
     * reply is parsed into a Version. The returned tag is stored so the reply can be matched
     * later.
     */
    private void checkUpdate() {
        Map<String, Object> params = new HashMap<String ,Object>();
        params.put("version", Utils.getAppVersion(this));
        LogUtils.d(Utils.getAppVersion(this));
        updateTag = HttpRequest.getInstance().get(this, Urls.version, params, Version.class, handle, true);
    }

    class KdHandle extends HttpHandle {
        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            // The handler may see other requests' results, so only the one whose tag matches
            // updateTag is processed.
            if (result.tag.equals(updateTag)) {
                final Version version = (Version) result.data;
                LogUtils.d(result.json);
                // Code 1 means a newer version exists, and its content becomes the dialog text.
                // Any other code is treated as no update.
                if(version.code==1){
                    new ConfirmHomeDialog(AboutUsActivity.this)
                            .setCaption("版本更新")
                            .setMessage(version.content)
                            .setNegativeButton("下次再说", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (version.forced) {
                                    }
                                }
                            })
                            .setPositiveButton("立即更新", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The positive button opens version.url with an ACTION_VIEW
                                    // intent, so whichever app handles that URI shows it.
                                    String url = version.url;
                                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(it);
                                }
                            })
                            .show();
                }else{
                    Toast.makeText(AboutUsActivity.this,"暂无更新",Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onNoResponse(Result result) {
            // Adds nothing to the base handler's no-response handling.
            super.onNoResponse(result);

        }
    }
}
