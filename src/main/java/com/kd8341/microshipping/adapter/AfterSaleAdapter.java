/*
 * Renders after-sale log entries as a vertical timeline, where each row has connector lines above
 * and below a node icon plus the entry's content and time.
 */
package com.kd8341.microshipping.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.AfterSaleLog;

import newx.widget.BaseXListAdapter;

// 售后记录
public class AfterSaleAdapter extends BaseXListAdapter<AfterSaleLog> {
	public AfterSaleAdapter(Context context) {
		super(context);
	}

	@Override
	public View getListView(int position, View convertView, ViewGroup parent) {
		Holder h = findViewHolder(convertView,
				R.layout.row_aftersale, Holder.class);
		AfterSaleLog log = getItem(position);
		// The first row hides its upper connector and the last row hides its lower one. With a
		// single entry both are hidden and that row gets the current-node icon.
		h.top.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		h.bottom.setVisibility(position == getCount() - 1 ? View.INVISIBLE
				: View.VISIBLE);
		h.node
				.setImageResource(position == getCount() - 1 ? R.drawable.bg_aftersale_cur
						: R.drawable.bg_aftersale_his);
		h.content.setText(log.content);
		h.time.setText(log.createTime);
		return rowView;
	}

	public static class Holder {
		ImageView node;
		View top, bottom;
		TextView content, time;

	}
}
