/*
 * Searches users or topics on two ViewPager pages, with a location and gender filter that applies
 * only to users. The selected page index is kept in type, and searchUserOrTopic sends the keyword
 * to the matching fragment. Filter state lives in gender and the three region ids, all starting at
 * "-1". A PopupWindow, built once on first open, holds three cascading wheels for province, city
 * and county plus three gender radio labels. Each region wheel is backed by two parallel lists,
 * Region objects and their names, and the wheel index selects the same entry in both. submit()
 * copies the wheel and radio choices into the filter fields, closes the popup and runs a new
 * search.
 */
package com.kd8341.microshipping.activity;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kd8341.microshipping.PaoNanApplication;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.adapter.SearchAdapter;
import com.kd8341.microshipping.component.RegionManager;
import com.kd8341.microshipping.fragment.TopicFragment;
import com.kd8341.microshipping.fragment.UserFragment;
import com.kd8341.microshipping.model.Region;
import com.kd8341.microshipping.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import newx.util.Utils;

/**
 * 搜索界面
 */
public class SearchActivity extends BasicActivity implements View.OnClickListener {


    private List<Fragment> mFragmentList;
    private ViewPager viewPager_search;
    private TabLayout tab_search;
    private TextView tv_search;
    private SearchAdapter mAdapter;
    private EditText et_keyWord;
    private TextView tv_text;

    /**
     * Set from onPageSelected; it stays 0 until the user switches pages, matching the users page
     * added first in initData.
     */
    private int type; //0为用户，1为话题
    private void searchUserOrTopic(){
        String keyWord = et_keyWord.getText().toString();
        //关键字为空时搜索用户，否则根据当前界面搜索话题或用户
        if(keyWord.length() <= 0){
            keyWord = "";
            userFragment.searchUser(keyWord,gender,provinceId,cityId,regionsId,true,true);
        }else if(type == 1){//0为用户，1为话题
        topicFragment.doSearch(keyWord);
            // After a topic search the filter label is reset, since the gender and region filter
            // does not apply to topics.
            tv_text.setText("筛选");
        }else if(type == 0){
            userFragment.searchUser(keyWord,gender,provinceId,cityId,regionsId,true,true);
        }
    }
    /******************筛选信息*************************/
    private String check;
    private Region p, ci, co;
    /**
     * Before any submit, user searches send these defaults for every region level.
     */
    private String provinceId = "-1";
    private String cityId = "-1";
    private String regionsId = "-1";

    /**
     * Each Region list and the String list after it are filled together by initData(List, List,
     * String), so they always have equal size and the same order.
     */
    List<Region> provinceList;
    List<String> provinces;
    List<Region> cityList;
    List<String> citys;
    List<Region> countyList;
    List<String> countys;
    private WheelView wProvince;
    private WheelView wCity;
    private WheelView wCounty;
    private int FONT = 20;

    private final int COUNT = 3;
    TextView[] tv_type;
    private String gender="-1";
    private int sex=-1;

    final String[] arr = new String[]{"全部", "男", "女"};

    public SearchActivity() {
        mLayoutResID = R.layout.activity_search;
    }

    @Override
    public void initView() {
        tv_text = (TextView) findViewById(R.id.spinnerText);
        tab_search = (TabLayout) findViewById(R.id.tab_search);
        viewPager_search = (ViewPager) findViewById(R.id.viewPager_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        et_keyWord=(EditText)findViewById(R.id.et_keyWord);
        tv_text.setOnClickListener(this);
        view_line = findViewById(R.id.view_line);
        et_keyWord.setOnClickListener(this);
    }

    @Override
    public void initObserver() {
        tv_search.setOnClickListener(this);
    }

    @Override
    public void initIntent() {

    }

    @Override
    public void initData() {
        mFragmentList = new ArrayList<>();
        userFragment = new UserFragment();
        topicFragment = new TopicFragment();
        mFragmentList.add(userFragment);
        mFragmentList.add(topicFragment);
        mAdapter = new SearchAdapter(getSupportFragmentManager(), mFragmentList);
        viewPager_search.setAdapter(mAdapter);
        tab_search.setupWithViewPager(viewPager_search);
        // Only onPageSelected is used; it records the page so the search button and filter label
        // act on the visible tab.
        viewPager_search.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 is the topic fragment, so the label switches to the neutral filter text.
                type = position;
                if(position == 1){
                    tv_text.setText("筛选");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void saveData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                searchUserOrTopic();
                break;
            case R.id.spinnerText:
                //弹框
                if(type ==0 ){
                    // The filter popup only opens on the users page; on the topics tab the tap
                    // does nothing.
                    setPopupWindow();
                }

                break;
        }

    }
    /**
     * 关于Popwindow
     */
    private View view_line;
    /**
     * Created lazily by setPopupWindow and then reused; submit() dismisses this same instance.
     */
    PopupWindow popupWindow = null;
    /**
     * Toggles the popup. The flag is set from the popup's state after acting. The dismiss listener
     * also clears it, so closing by an outside touch or by submit keeps the flag correct. The popup
     * is built once and reused, keeping the wheel positions between openings.
     */
    private void setPopupWindow(){
        //已打开时再次点击则关闭
        if(isPopwindowopen) {
            onKeyBack();
        } else {
            if(popupWindow == null) {
                popupWindow = MakePopupWindow();
            }
            popupWindow.showAsDropDown(view_line);
        }
        isPopwindowopen = popupWindow.isShowing();
    }
    /**
     * Dismisses only when the popup exists and is showing; the dismiss listener then clears
     * isPopwindowopen.
     */
    private void onKeyBack() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    private boolean isPopwindowopen = false;
    TopicFragment topicFragment;
    UserFragment userFragment;
    /**
     * Builds the filter popup: fills the province list, wires the wheels so a parent change
     * rebuilds its children, and wires the radio labels and submit button.
     */
    PopupWindow MakePopupWindow() {
        provinceList = new ArrayList<>();
        provinces = new ArrayList<>();
        cityList = new ArrayList<>();
        citys = new ArrayList<>();
        countyList = new ArrayList<>();
        countys = new ArrayList<>();
        // "1" is passed as the parent region id whose children form the province list.
        initData(provinceList, provinces, "1");
        tv_type = new TextView[COUNT];
        View view = LayoutInflater.from(this).inflate(R.layout.pop_window_test, null);
        // The width is then overridden with the stored screen width, so the popup spans the screen
        // under view_line.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(PaoNanApplication.screen_width);
        final TextView type1 = (TextView) view.findViewById(R.id.type1);
        final TextView type2 = (TextView) view.findViewById(R.id.type2);
        final TextView type3 = (TextView) view.findViewById(R.id.type3);
        TextView submit = (TextView) view.findViewById(R.id.submit);
        wProvince = (WheelView) view.findViewById(R.id.province);
        wCity = (WheelView) view.findViewById(R.id.city);
        wCounty = (WheelView) view.findViewById(R.id.county);
        initData(provinceList, provinces, "1");
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, provinces.toArray(new String[provinces.size()]));
        adapter.setTextSize(FONT);
        wProvince.setViewAdapter(adapter);
        wProvince.setVisibleItems(5);
        wCity.setVisibleItems(5);
        wCounty.setVisibleItems(5);
        // Cities must be built before counties, because the county wheel reads the city list and
        // the city wheel's current item.
        updateWheel(wCity, cityList, citys, provinceList, wProvince);
        updateWheel(wCounty, countyList, countys, cityList, wCity);
        // The three listeners share one body. A province change rebuilds city then county, a city
        // change rebuilds county, and a county change matches neither branch.
        wProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel == wProvince) {
                    updateWheel(wCity, cityList, citys, provinceList, wProvince);
                    updateWheel(wCounty, countyList, countys, cityList, wCity);
                } else if (wheel == wCity) {
                    updateWheel(wCounty, countyList, countys, cityList, wCity);
                }
            }
        });
        wCity.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel == wProvince) {
                    updateWheel(wCity, cityList, citys, provinceList, wProvince);
                    updateWheel(wCounty, countyList, countys, cityList, wCity);
                } else if (wheel == wCity) {
                    updateWheel(wCounty, countyList, countys, cityList, wCity);
                }
            }
        });
        wCounty.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel == wProvince) {
                    updateWheel(wCity, cityList, citys, provinceList, wProvince);
                    updateWheel(wCounty, countyList, countys, cityList, wCity);
                } else if (wheel == wCity) {
                    updateWheel(wCounty, countyList, countys, cityList, wCity);
                }
            }
        });
        // Each radio label stores its code in check and redraws all three icons so only one
        // appears selected.
        type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check = "1";
                type1.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_radio_sel, 0, 0, 0);
                type2.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_radio, 0, 0, 0);
                type3.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_radio, 0, 0, 0);

            }
        });
        type2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check = "2";
                type1.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_radio, 0, 0, 0);
                type2.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_radio_sel, 0, 0, 0);
                type3.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_radio, 0, 0, 0);

            }
        });
        type3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check = "3";
                type1.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_radio, 0, 0, 0);
                type2.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_radio, 0, 0, 0);
                type3.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_radio_sel, 0, 0, 0);

            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                isPopwindowopen = false;
            }
        });
        // Focusable and outside-touchable let a touch outside the popup close it, which runs the
        // dismiss listener above.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /*********
     * 性别（全部：-1，男 ：1，女: 0）,省份ID(-1为 全部) ,城市ID（-1为 全部）,区县级ID(-1为 全部)
     **********/
    private void submit() {
        // A gender choice is required on every submit; check persists between openings, so after
        // one choice later submits pass without re-picking.
        if (Utils.isEmpty(check)) {
            Utils.showToast(this, "请选择一个类型！");
        } else {
            // Maps the radio code to the server value: "1" gives "-1" (all), "2" gives "1" (male),
            // "3" gives "0" (female); the label shows the chosen text.
            if (check.equals("1")) {
                tv_text.setText("全部");
                gender = "-1";
            } else if (check.equals("2")) {
                tv_text.setText("男");
                gender = "1";
            } else if (check.equals("3")) {
                tv_text.setText("女");
                gender = "0";
            }
            // Each wheel's current item indexes its Region list; an empty list means that level
            // has no data, and the id falls back to "-1".
            if (provinceList.size() > 0) {
                p = provinceList.get(wProvince.getCurrentItem());
                provinceId = p.region_id;
            }else {
                provinceId = "-1";
            }
            if (cityList.size() > 0) {
                ci = cityList.get(wCity.getCurrentItem());
                cityId = ci.region_id;
            }else {
                cityId = "-1";
            }
            if (countyList.size() > 0) {
                co = countyList.get(wCounty.getCurrentItem());
                regionsId = co.region_id;
            }else {
                regionsId = "-1";
            }
            // Dismissing here also clears isPopwindowopen through the listener before the search
            // runs.
            popupWindow.dismiss();
            LogUtils.d("省--->" + provinceId + "市--->" + cityId + "区/县--->" + regionsId);
            //执行操作
            searchUserOrTopic();
        }
    }

    /**
     * Replaces both lists with the children of the given region id. An empty id skips the lookup
     * and leaves both lists cleared.
     */
    private void initData(List<Region> list, List<String> nameList, String value) {
        List<Region> tempList = Utils.isEmpty(value) ? null : RegionManager.getChildRegion(value);
        list.clear();
        nameList.clear();
        if (tempList != null) {
            list.addAll(tempList);
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                nameList.add(list.get(i).region_name);
            }
        }
    }

    /**
     * Rebuilds a child wheel from the region selected in the parent wheel and resets the child to
     * its first entry.
     */
    private void updateWheel(WheelView wheelView, List<Region> list, List<String> nameList, List<Region> value, WheelView wheelViewP) {
        String pvalue = "";
        // If the parent list is empty the id stays "", so initData(List, List, String) clears the
        // child lists and the wheel shows nothing.
        if (!value.isEmpty()) {
            pvalue = value.get(wheelViewP.getCurrentItem()).region_id;
        }
        initData(list, nameList, pvalue);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, nameList.toArray(new String[nameList.size()]));
        adapter.setTextSize(FONT);
        adapter.setTextColor(getResources().getColor(R.color.text_default));
        wheelView.setViewAdapter(adapter);
        // Resetting to 0 keeps the index inside the new, possibly shorter list; the next level is
        // rebuilt from this first entry.
        wheelView.setCurrentItem(0);
    }


}
