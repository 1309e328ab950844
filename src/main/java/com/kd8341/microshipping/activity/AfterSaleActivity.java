/*
 * Files an after-sale request for the order passed in the "order" extra. The screen shows the
 * order's number, type, name and booking time. The user taps one of four reasons, which act as
 * radio buttons, and may add a note of at most 200 characters. Submitting POSTs the reason code
 * and note with the login parameters to the order's after-sale URL. When the JSON reply has code
 * 0, the detail screen for the order opens, Global.refreshOrder is set and this screen closes.
 */
package com.kd8341.microshipping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.model.Order;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;

import java.util.Map;

import newx.app.BaseActivity;
import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.Utils;

import org.json.JSONObject;

public class AfterSaleActivity extends BaseActivity implements View.OnClickListener{

    private TextView sn, type, name, time;
    /**
     * Index i holds the view with id "reason" + (i + 1), whose reason code is i + 1.
     */
    private TextView[] reason = new TextView[4];
    private EditText note;

    /**
     * tag holds the submit request's tag. check holds the selected reason code as text and stays
     * null until a reason is tapped.
     */
    private String tag, check;
    private Order order;
    private HttpHandle handle = new KdHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aftersale);
        // The order extra must be present, because init dereferences it at once.
        order = (Order) getIntent().getSerializableExtra("order");
        init();
    }

    private void init() {
        sn = (TextView) findViewById(R.id.sn);
        sn.setText(order.sn);
        type = (TextView) findViewById(R.id.type);
        type.setText(order.orderTypeName);
        name = (TextView) findViewById(R.id.name);
        name.setText(order.name);
        time = (TextView) findViewById(R.id.time);
        time.setText(order.bookTime);

        note = (EditText) findViewById(R.id.note);

        findViewById(R.id.submit).setOnClickListener(this);

        String p = getPackageName();
        for (int i=0; i<4; i++) {
            // Ids are looked up by name in this package, so the layout must define reason1 to
            // reason4.
            int id = getResources().getIdentifier("reason" + (i+1), "id", p);
            reason[i] = (TextView)findViewById(id);
            reason[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reason1:
                check(1);
                break;
            case R.id.reason2:
                check(2);
                break;
            case R.id.reason3:
                check(3);
                break;
            case R.id.reason4:
                check(4);
                break;
            case R.id.submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void check(int index) {
        // The code is kept as a string, e.g. index 3 becomes "3", and is sent as reasonType.
        check = index + "";
        for (int i=0; i<4; i++) {
            // Only the chosen row gets the selected icon on its right side. For example, index 2
            // marks reason[1] and clears the other three.
            reason[i].setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, i+1 == index ? R.mipmap.ic_radio_sel : R.mipmap.ic_radio, 0);
        }
    }

    private void submit() {
        // No reason tapped yet means check is still null, so nothing is sent.
        if (Utils.isEmpty(check)) {
            Utils.showToast(AfterSaleActivity.this, "请选择一个原因！");
        } else {
            String str = note.getText().toString().trim();
            // Length is measured after trimming, so exactly 200 characters is accepted and 201 is
            // rejected.
            if (str.length() > 200) {
                Utils.showToast(AfterSaleActivity.this, "退款说明不能超过 200 个字！");
            } else {
                Map<String, Object> params = KdUtils.getLoginParams();
                // The {id} placeholder in the URL template is replaced by the order id.
                String url = Urls.afterSale.replace("{id}", order.id);
                params.put("reasonType", check);
                params.put("reason", str);
                tag = HttpRequest.getInstance().execute(AfterSaleActivity.this,
                        url, "POST", params, Obj.class, handle, false);
            }
        }
    }

    class KdHandle extends HttpHandle {

        @Override
        public void onNoResponse(String tag) {
            super.onNoResponse(tag);
        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            // Only the submit request's result is handled. Other tags are ignored.
            if (result.tag.equals(AfterSaleActivity.this.tag)) {
                Obj obj = (Obj) result.data;
                try {
                    // The code is read from the raw JSON. A missing "code" key or unparsable text
                    // throws, and the catch below shows a network error toast instead.
                    JSONObject object = new JSONObject(result.json);
                    int code = object.getInt("code");
                    if (code==0) {
                        Intent i = new Intent(AfterSaleActivity.this, AfterSaleDetailActivity.class);
                        i.putExtra("id", order.id);
                        startActivity(i);
                        // Flag set for other screens that read it to reload their order data.
                        Global.refreshOrder = true;
                        finish();
                    } else {
                        // A nonzero code shows the msg field of the parsed reply.
                        Utils.showToast(AfterSaleActivity.this, obj.msg);
                    }
                } catch (Exception e) {
                    Utils.showToast(AfterSaleActivity.this, "网络异常");
                }

            }
        }
    }
}
