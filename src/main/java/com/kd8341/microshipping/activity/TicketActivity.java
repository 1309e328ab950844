/*
 * Shows a paged list of tickets and can act as a picker. When a "price" extra is present, the
 * header's right text is shown, each page request carries that price, and tapping a row returns
 * the chosen Ticket as the RESULT_OK extra "ticket". Without a price, rows are not clickable and
 * the screen is only a list. cancel(View) closes the screen with RESULT_CANCELED.
 */
package com.kd8341.microshipping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.adapter.TicketAdapter;
import com.kd8341.microshipping.model.Ticket;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.HeaderWidget;
import com.kd8341.microshipping.widget.KdListView;

import java.util.List;
import java.util.Map;

import newx.app.Config;
import newx.app.ListActivity;
import newx.util.Utils;

public class TicketActivity extends ListActivity<Ticket> {

	private KdListView listView;
	private TicketAdapter adapter;

	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_list);
		price = getIntent().getStringExtra("price");
		HeaderWidget headerWidget = (HeaderWidget) findViewById(R.id.header);
		headerWidget.setTextRightVisibility(Utils.isEmpty(price) ? View.GONE
				: View.VISIBLE);
		listView = (KdListView) findViewById(R.id.listView);
		adapter = new TicketAdapter(this);
		initListView(listView, adapter);
		if (!Utils.isEmpty(price)) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter index is one less than the click position, so a click at
					// position 1 returns item 0.
					Ticket t = adapter.getItem(position - 1);
					Intent intent = new Intent();
					intent.putExtra("ticket", t);
					setResult(RESULT_OK, intent);
					finish();
				}

			});
		}
	}

	@Override
	protected ReqObj prepareReq(int index) {
		Map<String, Object> params = KdUtils.getLoginParams();
		// Converts the item offset into a 1-based page with integer division; if COUNT were 10,
		// index 0 gives page 1 and index 20 gives page 3.
		params.put("page", (index / Config.COUNT + 1) + "");
		if (!Utils.isEmpty(price)) {
			params.put("price", price);
		}
		return new ReqObj(Urls.ticket, "GET", params,
				new TypeToken<List<Ticket>>() {
				}.getType());
	}

	@Override
	protected List<Ticket> requestFinish(Object object) {
		// The object was parsed with the List<Ticket> type from prepareReq, which is what makes
		// this unchecked cast hold.
		return (List<Ticket>) object;
	}

	public void cancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

}
