package com.kd8341.microshipping.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.activity.SearchActivity;
import com.kd8341.microshipping.adapter.DrawerAdapter;
import com.kd8341.microshipping.adapter.HomeAdapter;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.DrawerModule;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页
 */
public class HomeFragmentTest extends BasicFragment implements View.OnClickListener {
    /**
     * Four tabs in this order: index 0 secondFragment, 1 firstFragment, 2 third, 3 the voice page.
     * The drawer branches and the lock on page 3 depend on this order.
     */
    private TabLayout homepage_tab;
    private HomeAdapter mAdapter;
    private DrawerAdapter drawerAdapter;
    private List<Fragment> mFragmentList;
    private ViewPager viewPager;
    private ImageView iv_search;
    private ImageView iv_drawer;
    private ImageView iv_talk;
    private KdHandle handle = new KdHandle();
    private DrawerLayout mDrawerLayout;
    private ListView left_drawerListView;
    private ArrayList<DrawerModule> drawerModuleArrayList;
    /*保存之前创建的Fragment对应的列表项是多少*/
    private HashMap<Integer, Integer> hashMapDictionary;
    @Override
    protected void initBundle() {

    }

    @Override
    protected View initView() {
        View v = View.inflate(mActivity, R.layout.fragment_home_new, null);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        homepage_tab = (TabLayout) v.findViewById(R.id.homepage_tab);
        iv_search = (ImageView) v.findViewById(R.id.iv_search);
        iv_drawer = (ImageView) v.findViewById(R.id.iv_drawer);
        iv_talk = (ImageView) v.findViewById(R.id.iv_talk);
        mDrawerLayout = (DrawerLayout) v.findViewById(R.id.drawer_layout);
        left_drawerListView = (ListView) v.findViewById(R.id.left_drawer);
        return v;
    }

    @Override
    protected void initData() {
        // The category request is sent before drawerModuleArrayList exists. This relies on the
        // reply arriving after initData has created the list and adapter.
        getClassType();
        mFragmentList = new ArrayList<Fragment>();
        final FirstFragment firstFragment = new FirstFragment();
        drawerModuleArrayList = new ArrayList<>();
        hashMapDictionary = new HashMap<>();
        final SecondFragment secondFragment = new SecondFragment();
        final ThirdFragment third = new ThirdFragment();
        RecordVoiceFragment recordVoiceFragment = new RecordVoiceFragment();
        //加入Fragment 使用
        mFragmentList.add(secondFragment);
        mFragmentList.add(firstFragment);
        mFragmentList.add(third);
        mFragmentList.add(recordVoiceFragment);
        //搜索点击事件
        iv_search.setOnClickListener(this);
        //对讲点击事件
        iv_talk.setOnClickListener(this);
        //侧滑按钮点击事件
        iv_drawer.setOnClickListener(this);
        mAdapter = new HomeAdapter(getFragmentManager(), mFragmentList);
        drawerAdapter = new DrawerAdapter(mActivity, drawerModuleArrayList);
        viewPager.setAdapter(mAdapter);
        // Opens on index 1, which is firstFragment.
        viewPager.setCurrentItem(1);
        homepage_tab.setupWithViewPager(viewPager);
        /*在录音屋页面锁定侧滑菜单*/
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 3 is the voice page. The drawer is locked closed there because the item
                // click handler has no case for 3.
                if (position == 3) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps all four pages alive so the fragment references held here stay attached.
        viewPager.setOffscreenPageLimit(mFragmentList.size());
        //展开抽屉列表
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                LogUtils.d("侧滑已开启");
                LogUtils.i("HashMap的长度：" + hashMapDictionary.size());
                int index = viewPager.getCurrentItem();
                // Highlights the row saved for the current tab, or row 0 if nothing was saved for it.
                if (hashMapDictionary.containsKey(index)) {
                    for (Iterator iter = hashMapDictionary.entrySet().iterator(); iter.hasNext(); ) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        int key = (Integer) entry.getKey();
                        if (key == index) {
                            int position = (Integer) entry.getValue();
                            drawerAdapter.changeSelected(position);
                            LogUtils.d("在Fragment[" + key + "]中选中的位置是" + position);
                        }
                    }
                } else {
                    drawerAdapter.changeSelected(0);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                LogUtils.d("侧滑已关闭");
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        left_drawerListView.setAdapter(drawerAdapter);
        left_drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are read from drawerModuleArrayList, where index 0 is the "all" entry with
                // classId -1.
                DrawerModule drawerModule = drawerAdapter.changeSelected(position);
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        LogUtils.d("点击了关注列表的" + position + "位置");
                        secondFragment.selectByTypeId(drawerModule.classId);
                        hashMapDictionary.put(0, position);
                        LogUtils.d("分类id-->" + drawerModule.classId);
                        break;
                    case 1:
                        LogUtils.d("点击了发现列表的" + position + "位置");
                        hashMapDictionary.put(1, position);
                        firstFragment.selectByTypeId(drawerModule.classId);
                        LogUtils.d("分类id-->" + drawerModule.classId);
                        break;
                    case 2:
                        hashMapDictionary.put(2, position);
                        LogUtils.d("点击了同城列表的" + position + "位置");
                        third.selectByTypeId(drawerModule.classId);
                        LogUtils.d("分类id-->" + drawerModule.classId);
                        break;
                }
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_drawer:
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.iv_search:
                //搜索框
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            default:
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /*getClassType请求*/
    private void getClassType() {
        // The request tag is not kept, so every reply to this handle is parsed as the category
        // list.
        HttpRequest.getInstance().get(getActivity(), Urls.classify, Obj.class, handle, false);
    }

    class KdHandle extends HttpHandle {
        @Override
        public void onNoResponse(Result result) {
            super.onNoResponse(result);

        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            LogUtils.i(result.json);
            try {
                JSONArray jsonArray = new JSONArray(result.json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DrawerModule drawerModule = new DrawerModule();
                    drawerModule.classId = jsonObject.getInt("id");
                    drawerModule.drawerText = jsonObject.getString("classname");
                    drawerModule.drawerImageUrl = jsonObject.getString("img");
                    drawerModuleArrayList.add(drawerModule);
                }
                // The "all" entry is inserted at index 0 after parsing, so a server row at
                // position p ends up as drawer row p+1.
                DrawerModule drawerModule = new DrawerModule();
                drawerModule.classId = -1;
                drawerModule.drawerText = "全部";
                drawerModule.drawerImageUrl = "";
                drawerModuleArrayList.add(0, drawerModule);
                drawerAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
