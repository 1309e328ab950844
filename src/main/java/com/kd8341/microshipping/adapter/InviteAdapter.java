/*
 * Fills each row_invite row from one Reward. The sender name, award type and award value go into
 * the name, status and reward text views of a Holder obtained through BaseXListAdapter's
 * findViewHolder.
 */
package com.kd8341.microshipping.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.Reward;

import newx.widget.BaseXListAdapter;

public class InviteAdapter extends BaseXListAdapter<Reward> {

    public InviteAdapter(Context context) {
        super(context);
    }

    @Override
    public View getListView(int position, View convertView, ViewGroup parent) {
        Holder vh = findViewHolder(convertView, R.layout.row_invite, Holder.class);
        Reward my = getItem(position);
        vh.name.setText(my.sendName);
        vh.status.setText(my.awardType);
        vh.reward.setText(my.award);

        return rowView;
    }

    public static class Holder {
        TextView name, status, reward;
    }
}
