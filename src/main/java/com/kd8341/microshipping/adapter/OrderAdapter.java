/*
 * Binds Order items into row_order rows, with the layout chosen by orderType. The value "1" shows
 * a send-style row with from and to addresses and a distance, and any other value shows a
 * help-style row with an optional voice length. Each branch sets the name icon, the position
 * prefix and the visibility of toLay, distance and voice, so recycled rows keep none of the other
 * branch's state.
 */
package com.kd8341.microshipping.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.Order;
import com.kd8341.microshipping.util.KdUtils;

import newx.util.Utils;
import newx.widget.BaseXListAdapter;

public class OrderAdapter extends BaseXListAdapter<Order> {
    public OrderAdapter(Context context) {
        super(context);
    }

    @Override
    public View getListView(int position, View convertView, ViewGroup parent) {
        Holder vh = findViewHolder(convertView, R.layout.row_order, Holder.class);
        Order o = getItem(position);
        vh.name.setText(o.name);
        vh.status.setText(o.statusName);
        vh.time.setText("立即取货".equals(o.bookTime) ? "立即取货" : o.bookTime);
        vh.from.setText(o.shipperAddress);
        if ("1".equals(o.orderType)) {
            vh.name.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_send, 0, 0, 0);
            vh.pos.setText("从 ");
            vh.toLay.setVisibility(View.VISIBLE);
            vh.to.setText(o.deliveryAddress);
            vh.distance.setVisibility(View.VISIBLE);
            // The distance is divided by 1000f to get kilometres, e.g. 2500 becomes 2.5 before
            // KdUtils.toCurrency formats it and " km" is appended.
            vh.distance.setText(KdUtils.toCurrency(o.distance / 1000f) + " km");
            vh.voice.setVisibility(View.GONE);
        } else {
            vh.name.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_help, 0, 0, 0);
            vh.pos.setText("");
            vh.toLay.setVisibility(View.GONE);
            vh.distance.setVisibility(View.GONE);
            // The voice length only shows when the order has a file, as decided by Utils.isEmpty;
            // the length is shown in seconds.
            if (Utils.isEmpty(o.file)) {
                vh.voice.setVisibility(View.GONE);
            } else {
                vh.voice.setVisibility(View.VISIBLE);
                vh.voice.setText(o.length + " 秒");
            }
        }

        return rowView;
    }

    public static class Holder {
        TextView name, pos, from, to, time, status, voice, distance;
        View toLay;
    }
}
