/*
 * Shows Msg items in row_msg rows (title, content and creation time) and supplies its own view for
 * an empty list. The type given to the constructor only changes the empty text: 1 selects the "no
 * messages" wording, and any other value selects the "no announcements" wording.
 */
package com.kd8341.microshipping.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.Msg;

import newx.widget.BaseXListAdapter;

public class MsgAdapter extends BaseXListAdapter<Msg> {
    private Context context;
    private int type;

    public MsgAdapter(Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;
    }

    @Override
    public View getListView(int position, View convertView, ViewGroup parent) {
        Holder vh = findViewHolder(convertView, R.layout.row_msg, Holder.class);
        Msg o = getItem(position);
        vh.name.setText(o.title);
        vh.content.setText(o.content);
        vh.time.setText(o.createTime);
        return rowView;
    }

    @Override
    public View getEmptyView() {
        // Builds a fresh TextView in code on each call rather than inflating a layout, centred
        // with 25 px of top padding.
        TextView text = new TextView(context);
        text.setPadding(0, 25, 0, 0);
        text.setGravity(Gravity.CENTER);
        text.setText(type == 1 ? "还没有消息！" : "还没有公告！");
        return text;
    }

    public static class Holder {
        TextView name, content, time;
    }
}
