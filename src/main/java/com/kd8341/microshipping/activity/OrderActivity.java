/*
 * Shows the user's orders in three tabs (pending, done, cancelled), each an OrderFragment that is
 * created on demand and kept so onResume can refresh them when Global.refreshOrder is set.
 */
package com.kd8341.microshipping.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.fragment.OrderFragment;
import com.kd8341.microshipping.util.Global;

import newx.app.TabPagerActivity;

/**用户订单
 */
public class OrderActivity extends TabPagerActivity {
	
	/**
	 * Slots stay null until onNewFragment creates the fragment for that index.
	 */
	private OrderFragment[] fragments = new OrderFragment[3];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		
		setTabs(new String[]{"待处理", "已完成", "已取消"}, R.color.text_default, R.color.blue, R.color.line, R.color.blue);
	}
	

	@Override
	protected void onTabShow(int index) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(Global.refreshOrder) {
			// The flag is cleared before refreshing, and tabs not yet created are skipped.
			Global.refreshOrder = false;
			for(OrderFragment f : fragments) {
				if(f!=null) f.refresh();
			}
		}
	}
	
	@Override
	protected Fragment onNewFragment(int index) {
		fragments[index] = new OrderFragment();
		return fragments[index];
	}
	

	
	
}
