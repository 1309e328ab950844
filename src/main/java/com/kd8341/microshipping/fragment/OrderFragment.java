/*
 * Shows one tab of the order list, chosen by the section argument, which selects the status filter
 * sent to Urls.order. The BaseListFragment superclass drives loading: it calls prepareReq with an
 * item offset to build each GET request and passes the parsed result to requestFinish. Tapping a
 * row opens the detail screen for that order.
 */
package com.kd8341.microshipping.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.activity.OrderDetailActivity;
import com.kd8341.microshipping.adapter.OrderAdapter;
import com.kd8341.microshipping.model.Order;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.KdListView;

import java.util.List;
import java.util.Map;

import newx.app.BaseListFragment;
import newx.app.Config;

public class OrderFragment extends BaseListFragment<Order> {
    private KdListView listView;
    private int section;
    /**
     * section indexes this array: 0 sends "-1", 1 sends "70" and 2 sends "60"; any other section
     * throws in prepareReq.
     */
    private final String[] status = {"-1", "70", "60"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be set; if they lack "section", getInt returns 0 and the first status
        // is used.
        section = getArguments().getInt("section");
        View view = inflater.inflate(R.layout.xlist_view, container, false);
        listView = (KdListView) view.findViewById(R.id.listView);
        listView.setDividerHeight(0);
        adapter = new OrderAdapter(getActivity());
        initListView(listView, adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is read one position below the tapped row.
                Order order = adapter.getItem(position - 1);
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("order", order);
                startActivity(intent);
            }
        });
        return view;
    }

    private OrderAdapter adapter;

    @Override
    protected ReqObj prepareReq(int i) {
        Map<String, Object> params = KdUtils.getLoginParams();
        params.put("status", status[section]);
        // The page comes from the item offset: with a COUNT of 10, i = 0 gives page 1 and i = 20
        // gives page 3.
        params.put("page", "" + (i / Config.COUNT + 1));
        return new ReqObj(Urls.order, "GET", params, new TypeToken<List<Order>>() {
        }.getType());
    }

    @Override
    protected List<Order> requestFinish(Object o) {
        // The TypeToken in prepareReq makes the parsed object a List of Order, so this cast
        // matches it.
        return (List<Order>) o;
    }
    /**
     * Reloads through the superclass request path.
     */
    public void refresh() {
        request();
    }

}
