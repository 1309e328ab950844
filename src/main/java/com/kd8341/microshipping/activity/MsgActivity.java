/*
 * Lists messages, or notices when the intent's type extra is anything other than 1 (the default),
 * through the ListActivity request cycle. onCreate hands the list view and a type-aware adapter to
 * the base class, which calls prepareReq to build each page request and requestFinish to take the
 * parsed result.
 */
package com.kd8341.microshipping.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.adapter.MsgAdapter;
import com.kd8341.microshipping.model.Msg;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.HeaderWidget;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import newx.app.Config;
import newx.app.ListActivity;
import newx.widget.XListView;

public class MsgActivity extends ListActivity<Msg> {

	private int type;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		
		type = getIntent().getIntExtra("type", 1);
		HeaderWidget header = (HeaderWidget)findViewById(R.id.header);
		header.setTitle(type==1?"消息":"公告");
		
		sp = getSharedPreferences("kdsp", MODE_PRIVATE);
		
		initListView((XListView)findViewById(R.id.listView), new MsgAdapter(this, type));
	}

	@Override
	protected ReqObj prepareReq(int skip) {
		if(skip==1) {
			SharedPreferences.Editor editor = sp.edit();
			// Stores the current time in the kdsp preferences, under lastmsg or lastnotice
			// depending on type.
			editor.putString(type==1?"lastmsg":"lastnotice", KdUtils.formateDate(Calendar.getInstance(), null));
			editor.commit();
		}
		
		Map<String,Object> params = KdUtils.getLoginParams();
		// Pages are one-based: skip 0 gives page 1, and skip equal to Config.COUNT gives page 2.
		params.put("page", (skip/Config.COUNT+1)+"");
		
		return new ReqObj(type==1?Urls.msg:Urls.notice, "GET",
				params, new TypeToken<List<Msg>>() {
		}.getType());
	}

	@Override
	protected void onResume() {
		// Only the message list sets RESULT_OK for the activity that started it, and it sets it
		// again on every resume.
		if(type==1){
			Intent data = new Intent();
			setResult(Activity.RESULT_OK, data);
		}
		super.onResume();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected List<Msg> requestFinish(Object obj) {
		return (List<Msg>)obj;
	}

}
