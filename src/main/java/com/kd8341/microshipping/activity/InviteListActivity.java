/*
 * Shows the user's reward records page by page in an XListView through ListActivity. prepareReq
 * builds the GET for a given position, and requestFinish updates the total label before handing
 * that page's list to ListActivity for InviteAdapter.
 */
package com.kd8341.microshipping.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.adapter.InviteAdapter;
import com.kd8341.microshipping.model.Reward;
import com.kd8341.microshipping.model.RewardList;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;

import java.util.List;
import java.util.Map;

import newx.app.Config;
import newx.app.ListActivity;
import newx.widget.XListView;

public class InviteListActivity extends ListActivity<Reward> {

    private TextView total;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_invite_list);

        total = (TextView) findViewById(R.id.total);

        initListView((XListView) findViewById(R.id.listView), new InviteAdapter(this));
    }

    @Override
    protected ReqObj prepareReq(int id) {
        Map<String, Object> params = KdUtils.getLoginParams();
        // The page is 1-based and uses integer division: if Config.COUNT were 10, id 0 gives page
        // 1, id 15 gives page 2 and id 20 gives page 3.
        params.put("page", "" + (id / Config.COUNT + 1));
        return new ReqObj(Urls.reward, "GET", params, RewardList.class);
    }

    @Override
    protected List<Reward> requestFinish(Object o) {
        RewardList r = (RewardList) o;
        // total is overwritten by every page's reply, so it shows the value from the latest
        // response.
        total.setText(r.total);
        return r.data;
    }
}
