package com.kd8341.microshipping.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.Ticket;

import newx.widget.BaseXListAdapter;

public class TicketAdapter extends BaseXListAdapter<Ticket> {

	private Context context;

	public TicketAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getListView(int i, View view, ViewGroup viewGroup) {
		// Reuses the holder stored on a recycled row or inflates row_ticket and fills Holder's
		// fields.
		Holder h = findViewHolder(view, R.layout.row_ticket, Holder.class);
		Ticket t = getItem(i);
		h.value.setText(t.value);
		h.name.setText(t.name);
		h.min.setText("满 " + t.minValue + " 元可用");
		h.date.setText(t.date);
		h.end.setText("有效期至：" + t.endTime);
		// rowView is set by the base class during findViewHolder, so it must be used only after
		// that call; a used (1) or expired (2) ticket dims the whole row to half opacity.
		rowView.setAlpha(t.used != 0 ? 0.5f : 1);
		// The same used flag picks a gray background, keeping alpha and background in step for
		// recycled rows.
		h.bg.setBackgroundResource(t.used != 0 ? R.drawable.ticket_value_gray_bg
				: R.drawable.ticket_value_bg);
		return rowView;
	};

	@Override
	public View getEmptyView() {
		// Shown by the base list when there are no tickets; the 30 top padding is in pixels, not
		// dp.
		TextView empty = new TextView(context);
		empty.setPadding(0, 30, 0, 0);
		empty.setGravity(Gravity.CENTER);
		empty.setText("您还没有可用的大拿券！");
		return empty;
	}

	public static class Holder {
		FrameLayout bg;
		TextView name;
		TextView value, min, date, end;
	}

}
