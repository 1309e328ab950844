/*
 * Shows one order's after-sale record, using the order id from the "id" extra. ListActivity calls
 * prepareReq to build a GET to the after-sale URL with the login parameters. It then passes the
 * parsed AfterSale to requestFinish, which shows the price and returns the log entries for the
 * list.
 */
package com.kd8341.microshipping.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.adapter.AfterSaleAdapter;
import com.kd8341.microshipping.model.AfterSale;
import com.kd8341.microshipping.model.AfterSaleLog;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.KdListView;

import java.util.List;
import java.util.Map;

import newx.app.ListActivity;

public class AfterSaleDetailActivity extends ListActivity<AfterSaleLog> {

    private TextView value;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aftersale_detail);
        id = getIntent().getStringExtra("id");
        KdListView listView = (KdListView) findViewById(R.id.listView);
        listView.setDividerHeight(0);
        initListView(listView, new AfterSaleAdapter(this));
        // Pull-to-refresh is turned off, so the list is filled only by requests ListActivity
        // starts itself.
        listView.forbidRefresh();
        value = (TextView) findViewById(R.id.value);
    }

    @Override
    protected ListActivity<AfterSaleLog>.ReqObj prepareReq(int reqModel) {
        Map<String, Object> params = KdUtils.getLoginParams();
        String url = Urls.afterSale.replace("{id}", id);
        return new ReqObj(url, "GET", params, AfterSale.class);
    }

    @Override
    protected List<AfterSaleLog> requestFinish(Object data) {
        AfterSale afterSale = (AfterSale) data;
        value.setText(afterSale.price);
        return afterSale.logs;
    }
}
