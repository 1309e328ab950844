/*
 * Lets the user pick a province, city and county on three linked wheels at the bottom of the
 * screen. Each wheel pairs a list of Region objects with a parallel list of their names, which
 * initData fills with the sub-regions of a parent id from RegionManager. Changing a wheel reloads
 * every wheel below it from its current selection, and ok hands the three selected regions to the
 * optional OnChooseRegionListener.
 */
package com.kd8341.microshipping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.RegionManager;
import com.kd8341.microshipping.model.Region;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import newx.util.Utils;

/**
 * 获取指定地区的信息，用户选列表形式显示并让用户选择（底部弹出）
 */
public class RegionDialog extends Dialog implements OnWheelChangedListener {

	public interface OnChooseRegionListener {

		public void onChooseRegion(Region p, Region c, Region d);
	}

	private Context context;
	private WheelView wProvince;
	private List<String> provinces;
	private List<Region> provinceList;
	private WheelView wCity;
	private List<String> citys;
	private List<Region> cityList;
	private WheelView wCounty;
	private List<String> countys;
	private List<Region> countyList;
	private int COUNT = 3;
	private int FONT = 20;
	private OnChooseRegionListener listener;

	public RegionDialog(Context context, OnChooseRegionListener listener) {
		super(context, R.style.DialogTheme);

		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_region);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		provinces = new ArrayList<String>();
		citys = new ArrayList<String>();
		countys = new ArrayList<String>();
		provinceList = new ArrayList<Region>();
		cityList = new ArrayList<Region>();
		countyList = new ArrayList<Region>();
		// Provinces are the sub-regions of RegionManager.COUNTRY_ID; the other two wheels start
		// empty and are filled just below.
		initData(provinceList, provinces, RegionManager.COUNTRY_ID);

		wProvince = (WheelView) findViewById(R.id.province);
		wProvince.addChangingListener(this);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, provinces.toArray(new String[provinces.size()]));
		adapter.setTextSize(FONT);
		adapter.setTextColor(context.getResources().getColor(
				R.color.text_default));
		wProvince.setViewAdapter(adapter);
		wProvince.setVisibleItems(5); // 可见的项数量

		wCity = (WheelView) findViewById(R.id.city);
		wCity.addChangingListener(this);
		wCity.setVisibleItems(5); // 可见的项数量

		wCounty = (WheelView) findViewById(R.id.county);
		wCounty.addChangingListener(this);
		wCounty.setVisibleItems(5); // 可见的项数量

		// City must be filled before county, because the county step reads cityList and the city
		// wheel's current item.
		updateWheel(wCity, cityList, citys, provinceList, wProvince);
		updateWheel(wCounty, countyList, countys, cityList, wCity);

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok();
			}
		});
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change refreshes city and then county, in that order; a county change needs
		// nothing.
		if (wheel == wProvince) {
			updateWheel(wCity, cityList, citys, provinceList, wProvince);
			updateWheel(wCounty, countyList, countys, cityList, wCity);
		} else if (wheel == wCity) {
			updateWheel(wCounty, countyList, countys, cityList, wCity);
		}
	}

	private void initData(List<Region> regions, List<String> names,
			String parentID) {
		List<Region> list = null;

		// An empty parent id skips the lookup, so both lists end up cleared and empty; a null
		// result from RegionManager has the same effect.
		if (!Utils.isEmpty(parentID)) {
			list = RegionManager.getSubRegions(parentID);
		}
		regions.clear();
		names.clear();

		if (list != null) {
			regions.addAll(list);
			int i, len = regions.size();
			for (i = 0; i < len; i++) {
				names.add(regions.get(i).region_name);
			}
		}
	}

	private void updateWheel(WheelView wheel, List<Region> regions,
			List<String> names, List<Region> parentRegions,
			WheelView parentWheel) {
		String id = "";

		// With no parent regions the id stays empty, which empties this wheel too. Example: an
		// empty cityList leaves the county wheel blank.
		if (!parentRegions.isEmpty()) {
			id = parentRegions.get(parentWheel.getCurrentItem()).region_id;
		}

		initData(regions, names, id);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, names.toArray(new String[names.size()]));
		adapter.setTextSize(FONT);
		adapter.setTextColor(context.getResources().getColor(
				R.color.text_default));
		wheel.setViewAdapter(adapter);
		// Selection resets to the first item, so a new parent never leaves an index past the end
		// of a shorter list.
		wheel.setCurrentItem(0);
	}

	private void ok() {
		// An empty county list means the selection is not complete. When it is not empty, the
		// province and city lists cannot be empty either, because counties come from the selected
		// city, so the get calls below find valid items.
		if (countyList.isEmpty()) {
			Utils.showToast(context, "请选择县区！");
			return;
		}

		Region p = provinceList.get(wProvince.getCurrentItem());
		Region ci = cityList.get(wCity.getCurrentItem());
		Region co = countyList.get(wCounty.getCurrentItem());
		if (listener != null) {
			listener.onChooseRegion(p, ci, co);
		}

		dismiss();
	}
}
