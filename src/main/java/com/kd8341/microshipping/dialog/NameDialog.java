/*
 * Lets the user edit the current user's real name (type 1) or nickname (any other type) in a
 * dialog at the bottom of the screen. ok validates the text, sends a PUT request with KdHandle as
 * callback, and keeps the returned tag in nameTag and the text in nickname. When KdHandle sees a
 * finished request with that tag and code "0", it writes the text into Global.user, saves the
 * account, calls the optional OnModifyListener and dismisses.
 */
package com.kd8341.microshipping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;

import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改姓名或称谓（底部弹出）
 */
public class NameDialog extends Dialog {

    public interface OnModifyListener {

        public void onModify();
    }

    private Context context;
    private HttpHandle handle = new KdHandle();
    private String nameTag, nickname;
    private int type;
    private OnModifyListener listener;
    private EditText value;

    public NameDialog(Context context, int type, OnModifyListener l) {
        super(context, R.style.DialogTheme);

        this.context = context;
        this.type = type;
        this.listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_name);
        // Bottom gravity and full width place the dialog along the lower edge of the screen.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        value = (EditText) findViewById(R.id.value);
        ((TextView) findViewById(R.id.label)).setText(type == 1 ? "姓名：" : "称谓：");
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok();
            }
        });
    }

    private void ok() {
        nickname = value.getText().toString().trim();

        // Text is trimmed first, so input made only of spaces counts as empty. Example: "  ab "
        // trims to 2 characters and passes, while 11 characters are rejected with a toast and no
        // request is sent.
        if (Utils.isEmpty(nickname) || nickname.length() > 10) {
            Utils.showToast(context, (type == 1 ? "姓名" : "称谓") + "必须在 10 字以内！");
            return;
        }

        // The login parameters from KdUtils gain one field, realName or nickname depending on
        // type, and the id of Global.user is put into the URL.
        Map<String, Object> params = KdUtils.getLoginParams();
        params.put((type == 1 ? "realName" : "nickname"), nickname);

        String url = Urls.user.replace("{id}", Global.user.id);
        nameTag = HttpRequest.getInstance().execute(context, url, "PUT", params, Obj.class, handle, false);
    }

    class KdHandle extends HttpHandle {

        @SuppressWarnings("synthetic-access")
        @Override
        public void onNoResponse(String tag) {
            super.onNoResponse(tag);
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);

            // Only the response whose tag matches the last request from ok is handled; any other
            // goes to the base class alone.
            if (result.tag.equals(nameTag)) {
                Obj data = (Obj)result.data;
                try {
                    JSONObject json = new JSONObject(result.json);
                    String code = json.getString("code");
                    
                    // The field is chosen by the same type test as the request. Global.user is
                    // updated and saved before the listener runs, so the listener sees the new
                    // value.
                    if (code.equals("0")) {
                        if (type == 1) {
                            Global.user.realName = nickname;
                        } else {
                            Global.user.nickname = nickname;
                        }
                        
                        DataBase.getInstance().saveAccount(Global.user);
                        
                        if (listener != null) {
                            listener.onModify();
                        }
                        
                        dismiss();
                    } else {
                        Utils.showToast(context, "网络异常");
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                    dismiss();
                }
            }
        }
    }
}
