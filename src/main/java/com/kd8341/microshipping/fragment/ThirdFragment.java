/*
 * Shows a two-column staggered grid of posts for the located city, loaded page by page from
 * Urls.HOME_VIDEO_LIST. A request is sent only when the network is up and Global.locateCityId is
 * non-empty, and only after LoginManager confirms a user. Each request's tag is kept in
 * mVideoListTag, and MyHandle acts only on the result carrying that tag. MyHandle parses each JSON
 * array element into a HomeVideoListInfo, appends it to mInfoList (which WaterFallAdapter also
 * uses) and advances mPage. Pull-to-refresh and selectByTypeId clear the list and restart at page
 * 1, scrolling to the bottom fetches the next page, and a ReFreshEvent with LOCATE_SUCCESS starts
 * a fetch once a location is known.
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
import android.widget.Toast;

import com.kd8341.microshipping.PaoNanApplication;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.activity.LoginActivity;
import com.kd8341.microshipping.activity.PictureActivity;
import com.kd8341.microshipping.activity.PlayVideoActivity;
import com.kd8341.microshipping.adapter.WaterFallAdapter;
import com.kd8341.microshipping.component.BMap;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.eventbus.ReFreshEvent;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.model.Position;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.CustomProgress;
import com.kd8341.microshipping.widget.OnRcvScrollListener;

import de.greenrobot.event.EventBus;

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
 * 首页热点
 */
public class ThirdFragment extends BasicFragment {

    /**
     * Receives every HTTP result for this fragment; MyHandle compares result tags against
     * mVideoListTag.
     */
    private HttpHandle mHandle = new MyHandle();
    /**
     * Tag of the most recently issued list request, set when HttpRequest.get is called; it stays
     * null until then.
     */
    private String mVideoListTag = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private WaterFallAdapter mAdapter;
    /**
     * Next page number to request, starting at 1; it advances only after a response adds items, so
     * onBottom asks for the following page.
     */
    private int mPage = 1;
    /**
     * Cleared when a page comes back empty, which stops further loads through
     * getDataFromNet(flag); refresh and type selection set it back to true.
     */
    private boolean isNeedNet = true;

    private RelativeLayout relay_noData;
    /**
     * Event index that onEvent treats as a successful location fix.
     */
    private final int LOCATE_SUCCESS = 100;
    private final int LOCATE_FAILED = -1;
  private TextView tv_error;


    @Override
    protected void initBundle() {

    }

    @Override
    protected View initView() {
        LogUtils.i("ThirdFragment--->initView()");
        View v = View.inflate(mActivity, R.layout.fragement_first,
                null);
        // The check avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.homepage_hot_srLayout);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.homepage_hot_recyclerView);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.pale_red);
        //无数据和无网络提示
        relay_noData = (RelativeLayout) v.findViewById(R.id.relay_noData);
        // The list is created here and handed to the adapter, so the adapter and MyHandle share
        // this one instance; it must exist before any request or refresh touches it.
        mInfoList = new ArrayList<HomeVideoListInfo>();
        tv_error= (TextView) v.findViewById(R.id.tv_error);
        mAdapter = new WaterFallAdapter(mActivity, mInfoList);
        mSwipeRefreshLayout.setOnRefreshListener(new MyRefreshListener());
        // Reaching the bottom of the grid loads the next page; the classId from the last
        // selectByTypeId still applies because getDataFromNet(flag) reads that field.
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Marks the load as a bottom-of-list fetch; MyHandle reads this in its empty-page
                // branch.
                type =1;
                getDataFromNet(isNeedNet);
            }
        });

        return v;
    }

    /**
     * 加载网络数据
     */

    @Override
    protected void initData() {
        // Two columns with vertical scrolling; items of differing heights give the waterfall
        // layout.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mAdapter.setOnItemClickListener(new WaterFallAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, float proportion) {
                HomeVideoListInfo info = (HomeVideoListInfo) data;
                // Stores the poster's user id globally as a string before the next screen opens.
                PaoNanApplication.courierId = info.getUserId() + "";
                Intent intent = new Intent();
                int type = info.type;
                // Type 1 opens the video player and type 2 the picture viewer; any other type
                // leaves the Intent without a target class.
                switch (type) {
                    case 1:
                        intent.setClass(mActivity, PlayVideoActivity.class);
                        break;
                    case 2:
                        intent.setClass(mActivity, PictureActivity.class);
                        break;
                }
                // The post and its image proportion travel inside a nested Bundle under the extra
                // key "bundle".
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", info);
                bundle.putFloat("proportion", proportion);
                intent.putExtra("bundle", bundle);
                // Any exception from startActivity is caught and dropped, so a click that cannot
                // start an Activity does nothing visible.
                try {

                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        // Loads the first page only if a city is already located; otherwise the fetch waits for
        // the LOCATE_SUCCESS event.
        if (!Global.locateCityId.equals("")) {
            getDataFromNet(isNeedNet);
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Backing list for the grid; it is cleared on refresh, on a type change or when the connection
     * is missing, and MyHandle appends to it.
     */
    private List<HomeVideoListInfo> mInfoList = null;

    /**
     * Requests page mPage of posts for Global.locateCityId, adding typeid when classId is 0 or
     * more. Every caller passes isNeedNet as flag, so nothing is fetched after an empty page until
     * a reset.
     */
    private void getDataFromNet(boolean flag) {
        if (HttpUtils.checkConnection(mActivity)) {
            relay_noData.setVisibility(View.GONE);
            if (flag) {
                if (!Global.locateCityId.equals("")) {
                    // The third argument tells LoginManager whether a user is already signed in;
                    // afterLogin builds the query, which reads Global.user.accessToken.
                    LoginManager.execute(mActivity, LoginActivity.class,
                            Global.user != null, new LoginManager.OnLoginListener() {

                                @Override
                                public void afterLogin() {

                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("access-token", Global.user.accessToken);
                                    map.put("page", "" + mPage);
                                    // Page size is fixed at 10 in every request this class sends.
                                    map.put("per-page", "10");
                                    map.put("city", Global.locateCityId);
                                    if (classId>=0){
                                        map.put("typeid", String.valueOf(classId));
                                    }
                                    mVideoListTag = HttpRequest.getInstance().get(
                                            mActivity, Urls.HOME_VIDEO_LIST, map,
                                            HomeVideoListInfo.class,
                                            mHandle, true);
                                    // MyHandle dismisses the progress dialog both when a result
                                    // arrives and when no response arrives.
                                    CustomProgress.getInstance().showProgress(mActivity);

                                }
                            });
                } else {
                    // Without a city id, only the refresh spinner is stopped and no request is
                    // sent.
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }
        } else {
            // Offline: show the network error view and empty the grid, even if pages were already
            // loaded.
            relay_noData.setVisibility(View.VISIBLE);
            tv_error.setText(R.string.net_error);
            mSwipeRefreshLayout.setRefreshing(false);
            mInfoList.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks BMap for a location and shows a toast when the result is null; a non-null position is
     * not used here.
     */
    private void getLoacation() {
        BMap.getInstance().requestLocation(true, new BMap.OnLocationListener() {

            @Override
            public void onLocationFinish(Position pos) {

                if (pos == null) {
                    Toast.makeText(mActivity, "获取位置信息失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * EventBus delivers ReFreshEvent here, and only the LOCATE_SUCCESS index acts. It fetches page
     * mPage without a typeid and without showing the progress dialog; other indexes are ignored.
     */
    public void onEvent(ReFreshEvent event) {
        if (event.getIndex() == LOCATE_SUCCESS) {
            if (HttpUtils.checkConnection(mActivity)) {
                relay_noData.setVisibility(View.GONE);
                if (!Global.locateCityId.equals("")) {
                    LoginManager.execute(mActivity, LoginActivity.class,
                            Global.user != null, new LoginManager.OnLoginListener() {

                                @Override
                                public void afterLogin() {

                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("access-token", Global.user.accessToken);
                                    map.put("page", "" + mPage);
                                    map.put("per-page", "10");
                                    map.put("city", Global.locateCityId);
                                    mVideoListTag = HttpRequest.getInstance().get(
                                            mActivity, Urls.HOME_VIDEO_LIST, map,
                                            HomeVideoListInfo.class,
                                            mHandle, true);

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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView, so EventBus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles results of requests issued with mHandle and updates the list, the paging state and
     * the empty view.
     */
    class MyHandle extends HttpHandle {

        @Override
        public void onNoResponse(Result result) {
            super.onNoResponse(result);
            CustomProgress.getInstance().hideProgress();
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            // A result whose tag differs from the latest request's tag is skipped, though the
            // spinner and progress dialog are still cleared below.
            if (mVideoListTag.equals(result.tag)) {
                // List size before parsing, so a partial parse can tell whether it added any
                // items.
                int before = mInfoList.size();
                try {
                    // result.json is read as a JSON array of posts, each with nested info and user
                    // objects; a missing field throws JSONException and ends parsing.
                    JSONArray jsonArray = new JSONArray(
                            result.json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HomeVideoListInfo info = new HomeVideoListInfo();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        JSONObject infoObject = jsonArray.getJSONObject(i).getJSONObject("info");
                        JSONObject userObject = jsonArray.getJSONObject(i).getJSONObject("user");
                        info.setId(jsonObject.getInt("id"));
                        info.type = jsonObject.getInt("type");
                        info.verify_code=userObject.getInt("status");
                        info.setName(userObject.getString("name"));
                        info.setHead(userObject.getString("head"));
                        info.hxid=userObject.getString("hxid");
                        info.hxpwd=userObject.getString("hxpwd");
                        info.setSummary(infoObject.getString("summary"));
                        info.gender=infoObject.getInt("gender");
                        info.nickName=infoObject.getString("nickname");
                        info.setUserId(jsonObject.getInt("userId"));
                        info.setImgWidth(jsonObject.getString("imgWidth"));
                        info.setImgHeight(jsonObject.getString("imgHeight"));
                        info.setFileImg(jsonObject.getString("fileImg"));
                        info.background=infoObject.getString("background");
                        info.setFilePath(jsonObject.getString("filePath"));
                        info.setCollect(jsonObject.getString("collect"));
                        info.content = jsonObject.getString("content");
                        info.setPlayTimes(jsonObject.getString("playTimes"));
                        info.setCreateTime(jsonObject.getString("createTime"));
                        //获取动态多图字段值
                        if (info.type == 2) {
                            ArrayList<String> images = new ArrayList<>();
                            // Type 2 posts carry imgPath as an array of image paths; if the field
                            // is absent or is not an array, info.images is left unassigned.
                            if (jsonObject.optJSONArray("imgPath") != null) {
                                JSONArray imgPath = jsonObject.getJSONArray("imgPath");
                                for (int j = 0; j < imgPath.length(); j++) {
                                    String path = imgPath.getString(j);
                                    images.add(path);
                                }
                                info.images = images;
                            }
                        }
                        // An item is appended only after all its fields have parsed, so a failure
                        // never adds a half-filled item.
                        mInfoList.add(info);
                    }
                    // A non-empty page advances mPage; for example, after page 1 returns 10 posts,
                    // mPage becomes 2 for the next onBottom.
                    if (jsonArray.length() > 0) {
                        mAdapter.notifyDataSetChanged();
                        mPage++;
                    } else if (jsonArray.length() == 0) {
                        // An empty page means no more data; with isNeedNet false, later scroll
                        // loads are blocked until a refresh or selectByTypeId resets it.
                        isNeedNet = false;
                        if (type == 1) {

                        } else if (type == 2) {

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                    // Items parsed before the failure stay in the list, and if any were added the
                    // page still counts. For example, a page of 10 that fails at its fourth
                    // element keeps three items and moves mPage from 2 to 3.
                    if (mInfoList.size() > before) {
                        mPage++;
                    }
                }
                // If the list is empty after a result, the no-data message is shown; otherwise the
                // list view is shown.
                if (mInfoList.size() <= 0) {
                    mAdapter.notifyDataSetChanged();
                    tv_error.setText(R.string.no_data);
                    relay_noData.setVisibility(View.VISIBLE);
                }else {
                    mAdapter.notifyDataSetChanged();
                    relay_noData.setVisibility(View.GONE);
                }
            }
            // Runs for every result, whether or not its tag matches.
            CustomProgress.getInstance().hideProgress();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Pull-to-refresh discards all items and restarts at page 1 with loading turned back on;
     * classId is kept, so the current type filter stays.
     */
    class MyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            mInfoList.clear();
            mAdapter.notifyDataSetChanged();
            mPage = 1;
            isNeedNet = true;
            getDataFromNet(isNeedNet);
        }
    }
    /**
     * Set to 1 by onBottom; MyHandle checks it only when a page comes back empty.
     */
    private int type = -1;


    /**
     * Type filter, where -1 means no typeid parameter. getDataFromNet(flag, type_id) sets it, and
     * the one-argument version reads it for later pages.
     */
    private int classId = -1;
    /**
     * Sends the same request as getDataFromNet(flag), but first records type_id in classId so
     * later scroll loads keep the filter; classId changes only when a city id is set.
     */
    private void getDataFromNet(boolean flag, final int type_id) {
        if (HttpUtils.checkConnection(mActivity)) {
            relay_noData.setVisibility(View.GONE);
            if (flag) {
                if (!Global.locateCityId.equals("")) {
                    classId = type_id;
                    LoginManager.execute(mActivity, LoginActivity.class,
                            Global.user != null, new LoginManager.OnLoginListener() {

                                @Override
                                public void afterLogin() {

                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("access-token", Global.user.accessToken);
                                    map.put("page", "" + mPage);
                                    map.put("per-page", "10");
                                    map.put("city", Global.locateCityId);
                                    if (type_id >= 0){
                                        map.put("typeid", String.valueOf(type_id));
                                    }
                                    mVideoListTag = HttpRequest.getInstance().get(
                                            mActivity, Urls.HOME_VIDEO_LIST, map,
                                            HomeVideoListInfo.class,
                                            mHandle, true);
                                    CustomProgress.getInstance().showProgress(mActivity);

                                }
                            });
                }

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
     * Switches the type filter: clears the grid, restarts at page 1 and turns loading back on
     * before requesting. A negative type_id drops the filter, since typeid is sent only for values
     * of 0 or more.
     */
    public void selectByTypeId(int type_id) {
        mInfoList.clear();
        mAdapter.notifyDataSetChanged();
        mPage = 1;
        isNeedNet = true;
        getDataFromNet(isNeedNet,type_id);
    }
}
