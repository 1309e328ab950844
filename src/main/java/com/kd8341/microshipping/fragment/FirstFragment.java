/*
 * Shows a two-column staggered feed of home video and picture items, fetched ten at a time from
 * Urls.HOME_VIDEO_LIST, with pull-to-refresh, loading at the bottom of the list and filtering by a
 * type id. initView creates the widgets and the shared list, and initData wires the layout manager
 * and click handling, then sends the first request. Every request goes through a getDataFromNet
 * variant, which sends the current mPage and stores the returned tag. MyHandle parses the matching
 * response into mInfoList and advances mPage. It clears isNeedNet after an empty page, which stops
 * further requests until a refresh or selectByTypeId resets both the page and the flag.
 */
package com.kd8341.microshipping.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kd8341.microshipping.PaoNanApplication;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.activity.LoginActivity;
import com.kd8341.microshipping.activity.PictureActivity;
import com.kd8341.microshipping.activity.PlayVideoActivity;
import com.kd8341.microshipping.adapter.WaterFallAdapter;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.CustomProgress;
import com.kd8341.microshipping.widget.OnRcvScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newx.app.integration.LoginManager;
import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微拍的首页Fragment是一个WaterfallFragement
 *
 */
public class FirstFragment extends BasicFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private WaterFallAdapter mAdapter;
    /**
     * One handler instance receives every list response; it tells the current response apart from
     * the rest by comparing result.tag with mVideoListTag.
     */
    private HttpHandle mHandle = new MyHandle();
    /**
     * Tag of the most recent list request. Each new request overwrites it, so a response to an
     * older request is not parsed. It stays null until the first request is sent.
     */
    private String mVideoListTag = null;
    /**
     * Page number sent as "page", starting at 1. Only MyHandle advances it, when a page adds
     * items; refresh and selectByTypeId set it back to 1.
     */
    private int mPage = 1;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private RelativeLayout relay_noData;
    private TextView tv_error;
    /**
     * Type filter, where -1 means no filter. Only the two-argument getDataFromNet sets it; the
     * one-argument variant reuses it, so paging and pull-to-refresh keep the last filter.
     */
    private int classId = -1;
    /**
     * Set to false once a page comes back as an empty array; while it is false, bottom-of-list
     * loads send no request.
     */
    private boolean isNeedNet = true;
    /**
     * Set to 1 by the bottom-of-list listener and checked by MyHandle when a page comes back
     * empty.
     */
    private int type = -1;
    /**
     * Created once in initView and handed to WaterFallAdapter. Every later change is made in place
     * (clear or add) and followed by notifyDataSetChanged.
     */
    private List<HomeVideoListInfo> mInfoList = null;

    /**
     * 初始化控件
     */
    protected View initView() {
        // 初始化控件
        View v = View.inflate(mActivity, R.layout.fragement_first, null);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.homepage_hot_srLayout);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.homepage_hot_recyclerView);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.pale_red);
        relay_noData = (RelativeLayout) v.findViewById(R.id.relay_noData);
        tv_error = (TextView) v.findViewById(R.id.tv_error);
        // The list and adapter are created here because initData attaches the click listener to
        // mAdapter and installs it on the RecyclerView.
        mInfoList = new ArrayList<HomeVideoListInfo>();
        mAdapter = new WaterFallAdapter(mActivity, mInfoList);

        mSwipeRefreshLayout.setOnRefreshListener(new MyRefreshListener());

        // Each bottom event asks for the next page with the current isNeedNet, so nothing is sent
        // after the last page; the stored classId keeps any active filter.
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {// 分页加载
            @Override
            public void onBottom() {
                super.onBottom();
                type = 1;
                getDataFromNet(isNeedNet);
            }
        });
        return v;
    }

    /**
     * 加载mData
     */
    protected void initData() {
        // Two vertical columns, giving items of different heights the waterfall layout.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        // 设置item监听
        mAdapter.setOnItemClickListener(new WaterFallAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, float proportion) {
                // The adapter's data object is cast straight to HomeVideoListInfo.
                HomeVideoListInfo info = (HomeVideoListInfo) data;
                int type = info.type;
                // The item's user id is stored globally as a string before the detail screen
                // opens.
                PaoNanApplication.courierId = "" + info.getUserId();
                Intent intent = new Intent();
                // Item type 1 opens PlayVideoActivity and type 2 opens PictureActivity.
                if (type == 1) {
                    intent.setClass(mActivity, PlayVideoActivity.class);
                } else if (type == 2) {
                    intent.setClass(mActivity, PictureActivity.class);
                }
                // The info and the proportion are nested in a Bundle stored under the "bundle"
                // extra, not put on the intent directly, so receivers read them from that inner
                // bundle.
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", info);
                bundle.putFloat("proportion", proportion);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
        // The first page is requested before the adapter is attached.
        getDataFromNet(isNeedNet);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 从网络中获取数据
     */
    private void getDataFromNet(boolean flag) {
        if (HttpUtils.checkConnection(mActivity)) {
            relay_noData.setVisibility(View.GONE);
            if (flag) {
                // The request is built in afterLogin. LoginManager receives whether Global.user is
                // set, and LoginActivity is the class passed for the logged-out case.
                LoginManager.execute(mActivity, LoginActivity.class, Global.user != null,
                        new LoginManager.OnLoginListener() {
                            @Override
                            public void afterLogin() {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("access-token", Global.user.accessToken);
                                map.put("page", "" + mPage);
                                // Ten items per page, and "city" is always sent empty. typeid is
                                // added only for a classId of 0 or more, so -1 sends the
                                // unfiltered list.
                                map.put("per-page", "10");
                                map.put("city", "");
                                if (classId >= 0) {
                                    map.put("typeid", String.valueOf(classId));
                                }
                                // The returned tag replaces the previous one. The progress dialog
                                // shown next is hidden in both MyHandle callbacks.
                                mVideoListTag = HttpRequest.getInstance().get(mActivity,
                                        Urls.HOME_VIDEO_LIST, map, HomeVideoListInfo.class, mHandle,
                                        true);
                                CustomProgress.getInstance().showProgress(mActivity);
                            }
                        });
            }
        } else {
            // Offline, the panel shows net_error, the refresh spinner stops, and items already
            // loaded are cleared.
            relay_noData.setVisibility(View.VISIBLE);
            tv_error.setText(R.string.net_error);
            mSwipeRefreshLayout.setRefreshing(false);
            mInfoList.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores type_id in classId before login, but only when the device is online and flag is true;
     * later pages then keep the same filter.
     */
    private void getDataFromNet(boolean flag , final int type_id) {
        if (HttpUtils.checkConnection(mActivity)) {
            relay_noData.setVisibility(View.GONE);
            if (flag) {
                classId  = type_id;
                LoginManager.execute(mActivity, LoginActivity.class, Global.user != null,
                        new LoginManager.OnLoginListener() {
                            @Override
                            public void afterLogin() {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("access-token", Global.user.accessToken);
                                map.put("page", "" + mPage);
                                map.put("per-page", "10");
                                map.put("city", "");
                                // Any type id from 0 up is sent, as the one-argument variant
                                // does for the stored classId on later pages.
                                if (type_id >= 0) {
                                    map.put("typeid", String.valueOf(type_id));
                                }
                                mVideoListTag = HttpRequest.getInstance().get(mActivity,
                                        Urls.HOME_VIDEO_LIST, map, HomeVideoListInfo.class, mHandle,
                                        true);
                                CustomProgress.getInstance().showProgress(mActivity);
                            }
                        });
            }
        } else {
            relay_noData.setVisibility(View.VISIBLE);
            tv_error.setText(R.string.net_error);
            mSwipeRefreshLayout.setRefreshing(false);
            mInfoList.clear();
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Parses home feed responses into HomeVideoListInfo objects, appends them to mInfoList and
     * updates paging state and the empty panel.
     */
    class MyHandle extends HttpHandle {
        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            if (mVideoListTag.equals(result.tag)) {
                // List size before parsing; the catch block compares against it to see whether
                // this page added anything.
                int before = mInfoList.size();
                try {
                    // The response is parsed by hand from result.json; one missing required field
                    // aborts the rest of the page through the catch below, keeping items already
                    // added; that part still counts as the page, so it is not requested again.
                    JSONArray jsonArray = new JSONArray(result.json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HomeVideoListInfo info = new HomeVideoListInfo();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each element must hold nested "info" and "user" objects; the user object
                        // supplies status, name, head and the hx fields.
                        JSONObject infoObject = jsonArray.getJSONObject(i).getJSONObject("info");
                        JSONObject userObject = jsonArray.getJSONObject(i).getJSONObject("user");
                        info.type = jsonObject.getInt("type");
                        info.setId(jsonObject.getInt("id"));
                        info.verify_code = userObject.getInt("status");
                        info.setName(userObject.getString("name"));
                        info.setHead(userObject.getString("head"));
                        info.hxid = userObject.getString("hxid");
                        info.hxpwd = userObject.getString("hxpwd");
                        info.setSummary(infoObject.getString("summary"));
                        info.setUserId(jsonObject.getInt("userId"));
                        info.nickName = infoObject.getString("nickname");
                        info.gender = infoObject.getInt("gender");
                        info.setImgWidth(jsonObject.getString("imgWidth"));
                        info.setImgHeight(jsonObject.getString("imgHeight"));
                        info.setFileImg(jsonObject.getString("fileImg"));
                        info.background = infoObject.getString("background");
                        info.setFilePath(jsonObject.getString("filePath"));
                        info.setCollect(jsonObject.getString("collect"));
                        info.content = jsonObject.getString("content");
                        info.setPlayTimes(jsonObject.getString("playTimes"));
                        info.setCreateTime(jsonObject.getString("createTime"));
                        // Picture items read their images from the optional imgPath array; without
                        // it, info.images is left unset.
                        if (info.type == 2) {
                            ArrayList<String> images = new ArrayList<String>();
                            if (jsonObject.optJSONArray("imgPath") != null) {
                                JSONArray imgPath = jsonObject.getJSONArray("imgPath");
                                for (int j = 0; j < imgPath.length(); j++) {
                                    String path = imgPath.getString(j);
                                    images.add(path);
                                }
                                info.images = images;
                            }
                        }
                        mInfoList.add(info);
                    }
                    // Example: page 3 returns 10 items, so the list grows by 10 and mPage becomes
                    // 4. An empty array leaves mPage at 3 and turns isNeedNet off.
                    if (jsonArray.length() > 0) {
                        mAdapter.notifyDataSetChanged();
                        mPage++;
                    } else if (jsonArray.length() == 0) {
                        isNeedNet = false;
                        if (type == 1) {
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                    if (mInfoList.size() > before) {
                        mPage++;
                    }
                }
                // If nothing is loaded at all, for example when the first page is empty, the panel
                // shows no_data.
                if (mInfoList.size() <= 0) {
                    mAdapter.notifyDataSetChanged();
                    relay_noData.setVisibility(View.VISIBLE);
                    tv_error.setText(R.string.no_data);
                } else {
                    mAdapter.notifyDataSetChanged();
                    relay_noData.setVisibility(View.GONE);
                }
            }
            // Progress and spinner are cleared for every finished request, including responses
            // whose tag does not match.
            CustomProgress.getInstance().hideProgress();
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onNoResponse(Result result) {
            super.onNoResponse(result);
            CustomProgress.getInstance().hideProgress();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * 下拉刷新接口回调
     *
     */
    class MyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // A refresh clears the list and restarts from page 1 with loading enabled. It goes
            // through the one-argument variant, so the current classId filter stays.
            mInfoList.clear();
            mAdapter.notifyDataSetChanged();
            mPage = 1;
            isNeedNet = true;
            getDataFromNet(isNeedNet);
        }
    }

    @Override
    protected void initBundle() {

    }

    /**
     * Applies a new filter from page 1. Example: selectByTypeId(-1) stores -1 in classId, so this
     * request and later pages are sent without typeid.
     */
    public void selectByTypeId(int type_id){
        mInfoList.clear();
        mAdapter.notifyDataSetChanged();
        mPage = 1;
        isNeedNet = true;
        getDataFromNet(isNeedNet , type_id );
    }
}
