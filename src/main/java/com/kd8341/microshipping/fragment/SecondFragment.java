/*
 * Shows the followed-content feed as a two-column staggered grid. Pages come from
 * CONCERN_VIDEO_LIST, ten per request, and an optional typeid filter can be applied. Three
 * triggers reset the page to 1, clear the list and fetch again: a swipe refresh, a ReFreshEvent
 * with index 666, and selectByTypeId. Reaching the bottom of the grid requests the next page.
 * Every reply goes to MyHandle.onRequestFinish, which accepts only the latest list request, parses
 * nested JSON into HomeVideoListInfo items, appends them and advances mPage. isNeedNet stops
 * further paging once a reply brings nothing. initView must run before initData, and requests are
 * sent only while Global.user is set.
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

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.activity.PictureActivity;
import com.kd8341.microshipping.activity.PlayVideoActivity;
import com.kd8341.microshipping.adapter.WaterFallAdapter;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.eventbus.ReFreshEvent;
import com.kd8341.microshipping.model.HomeVideoListInfo;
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

import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 关注
 */
public class SecondFragment extends BasicFragment {

    /**
     * Receives every HTTP reply and failure for requests made here.
     */
    private HttpHandle mHandle = new MyHandle();
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Each new list request overwrites this tag. A reply whose tag differs, such as one from an
     * older request, is ignored.
     */
    private String mVideoListTag = null;
    private WaterFallAdapter mAdapter;
    /**
     * 视频列表数据
     */
    private List<HomeVideoListInfo> mInfoList = null;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Once false, the one-argument getDataFromNet sends nothing, so bottom scrolling stops. Every
     * reset path sets it back to true.
     */
    private boolean isNeedNet = true;
    /**
     * The 1-based page number sent as page. It is advanced only in onRequestFinish, so a failed or
     * ignored reply requests the same page again.
     */
    private int mPage = 1;
    private RelativeLayout relay_noData;
    private TextView tv_error;
    /**
     * The type filter remembered from selectByTypeId. Paging through the one-argument
     * getDataFromNet adds typeid while this is 0 or above, as selectByTypeId does.
     */
    private int classId = -1;
    private int type = -1;

    @Override
    protected void initBundle() {

    }

    /**
     * EventBus calls this for posted ReFreshEvents; only index 666 triggers a reset. classId is
     * left as it is, so an active type filter also applies to the refreshed list. An event that
     * arrives before initData finds mInfoList null, and the exception is only logged.
     */
    public void onEvent(ReFreshEvent event) {
        try {
            if (event.getIndex() == 666) {
                mInfoList.clear();
                mAdapter.notifyDataSetChanged();
                mPage = 1;
                type = -1;
                isNeedNet = true;
                getDataFromNet(isNeedNet);
            }

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected View initView() {
        LogUtils.i("SecondFragment--->initView()");
        View v = View.inflate(mActivity, R.layout.fragement_first, null);
        // Registered in initView but unregistered in onDestroy, so a recreated view finds the
        // fragment still registered and does not register it again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.homepage_hot_srLayout);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.homepage_hot_recyclerView);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.pale_red);

        relay_noData =(RelativeLayout) v.findViewById(R.id.relay_noData);
        tv_error = (TextView)v.findViewById(R.id.tv_error);
        mSwipeRefreshLayout.setOnRefreshListener(new MyRefreshListener());

        // Passes the current isNeedNet, so once the end of the data is reached, scrolling to the
        // bottom sends nothing until a reset.
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                type = 1;
                LogUtils.d("执行加载更多");
                getDataFromNet(isNeedNet);
            }

        });
        return v;
    }

    @Override
    protected void initData() {
        mInfoList = new ArrayList<HomeVideoListInfo>();
        mAdapter = new WaterFallAdapter(mActivity, mInfoList);
        // Two vertical columns whose items keep their own heights.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Fetches page 1 right after the adapter is attached. The click listener is set
        // afterwards, but it still applies before any reply arrives.
        getDataFromNet(isNeedNet);
        mAdapter.setOnItemClickListener(new WaterFallAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, float proportion) {
                HomeVideoListInfo info = (HomeVideoListInfo) data;
                Intent intent = new Intent();
                int type = info.type;
                // Only types 1 and 2 choose a target screen, video and picture respectively.
                if (type == 1) {
                    intent.setClass(mActivity, PlayVideoActivity.class);
                } else if (type == 2) {
                    intent.setClass(mActivity, PictureActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", info);
                // The ratio from the adapter is forwarded so the target screen receives it
                // alongside the item.
                bundle.putFloat("proportion", proportion);
                intent.putExtra("bundle", bundle);
                try {
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * 从后台拉取服务带数据
     */
    private void getDataFromNet(boolean flag) {
        // Without a connection, the error view is shown and the list is cleared even when flag is
        // false, so scrolling offline empties the grid.
        if (HttpUtils.checkConnection(mActivity)) {
            relay_noData.setVisibility(View.GONE);
            if (flag) {
                Map<String, Object> map = new HashMap<>();
                // With no logged-in user, no request is sent and no progress is shown.
                if(Global.user!=null) {
                    map.put("access-token", Global.user.accessToken);
                    map.put("page", "" + mPage);
                    LogUtils.d("------------>" + mPage);
                    map.put("per-page", "10");
                    // The filter is sent for ids from 0 up, as selectByTypeId sends it, so it
                    // holds on the following pages.
                    if (classId >= 0) {
                        map.put("typeid", String.valueOf(classId));
                    }
                    // The returned tag is kept so onRequestFinish can match the reply to this
                    // request.
                    mVideoListTag = HttpRequest.getInstance().get(mActivity, Urls.CONCERN_VIDEO_LIST, map, HomeVideoListInfo.class, mHandle, true);
                    CustomProgress.getInstance().showProgress(mActivity);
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
     * 从后台拉取服务带数据
     */
    private void getDataFromNet(boolean flag, int type_id) {
        if (HttpUtils.checkConnection(mActivity)) {
            relay_noData.setVisibility(View.GONE);
            if (flag) {
                classId = type_id;
                Map<String, Object> map = new HashMap<>();
                if(Global.user!=null){
                    map.put("access-token", Global.user.accessToken);
                    map.put("page", "" + mPage);
                    LogUtils.d("------------>" + mPage);
                    map.put("per-page", "10");
                    if(type_id>= 0) {
                        map.put("typeid", String.valueOf(type_id));
                    }
                    mVideoListTag = HttpRequest.getInstance().get(mActivity, Urls.CONCERN_VIDEO_LIST, map, HomeVideoListInfo.class, mHandle, true);
                    CustomProgress.getInstance().showProgress(mActivity);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, which is skipped if the fragment is already
        // registered.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 定义刷新监听类
     */
    class MyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            mInfoList.clear();
            mAdapter.notifyDataSetChanged();
            mPage = 1;
            type = -1;
            isNeedNet = true;
            getDataFromNet(isNeedNet);

        }
    }

    class MyHandle extends HttpHandle {
        @Override
        public void onNoResponse(Result result) {
            // Hides both indicators only. mPage and isNeedNet stay unchanged, so the next trigger
            // retries the same page.
            super.onNoResponse(result);
            CustomProgress.getInstance().hideProgress();
            mSwipeRefreshLayout.setRefreshing(false);

        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            mSwipeRefreshLayout.setRefreshing(false);
            CustomProgress.getInstance().hideProgress();
            // Compared before any parsing, so replies to superseded requests leave the list
            // untouched.
            if (mVideoListTag.equals(result.tag)) {
                // Records the size before parsing, so the catch below can tell whether this reply
                // added anything.
                int before = mInfoList.size();
                try {
                    // Expects a top-level array of groups, each with a courierId array of items
                    // that carry nested user and info objects. Any missing key throws, which stops
                    // the rest of the reply. Items appended before that point stay in the list.
                    JSONArray jsonArray = new JSONArray(result.json);
                    if (jsonArray.length() > 0) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONArray courierId = jsonArray.getJSONObject(j).getJSONArray("courierId");
                            for (int i = 0; i < courierId.length(); i++) {
                                JSONObject object = courierId.getJSONObject(i);
                                JSONObject user = object.getJSONObject("user");
                                HomeVideoListInfo homeVideoListInfo = new HomeVideoListInfo();
                                homeVideoListInfo.setId(object.getInt("id"));
                                homeVideoListInfo.type = object.getInt("type");
                                homeVideoListInfo.setName(user.getString("name"));
                                homeVideoListInfo.verify_code = user.getInt("status");
                                homeVideoListInfo.setHead(user.getString("head"));
                                homeVideoListInfo.hxid = user.getString("hxid");
                                homeVideoListInfo.hxpwd = user.getString("hxpwd");
                                JSONObject info = object.getJSONObject("info");
                                homeVideoListInfo.nickName = info.getString("nickname");
                                homeVideoListInfo.gender = info.getInt("gender");
                                homeVideoListInfo.background = info.getString("background");
                                homeVideoListInfo.setConcern(info.getString("concern"));
                                homeVideoListInfo.qaPrice = info.getString("qaPrice");
                                homeVideoListInfo.setSummary(info.getString("summary"));
                                homeVideoListInfo.setUserId(object.getInt("userId"));
                                homeVideoListInfo.setImgWidth(object.getString("imgWidth"));
                                homeVideoListInfo.setImgHeight(object.getString("imgHeight"));
                                homeVideoListInfo.setFileImg(object.getString("fileImg"));
                                homeVideoListInfo.setFilePath(object.getString("filePath"));
                                homeVideoListInfo.setPlayTimes(object.getString("playTimes"));
                                homeVideoListInfo.setConcern(object.getString("concern"));
                                homeVideoListInfo.setCollect(object.getString("collect"));
                                homeVideoListInfo.content = object.getString("content");
                                homeVideoListInfo.setCreateTime(object.getString("createTime"));
                                // Only picture items (type 2) collect image paths. optJSONArray
                                // returns null when imgPath is absent or not an array, and in that
                                // case images is left unset.
                                if (homeVideoListInfo.type == 2) {
                                    ArrayList<String> images = new ArrayList<>();
                                    if (object.optJSONArray("imgPath") != null) {
                                        JSONArray imgPath = object.getJSONArray("imgPath");
                                        for (int k = 0; k < imgPath.length(); k++) {
                                            String path = imgPath.getString(k);
                                            images.add(path);
                                        }
                                        homeVideoListInfo.images = images;
                                    }
                                }
                                mInfoList.add(homeVideoListInfo);
                            }
                        }
                        // Once per reply, however many groups it holds. This checks the whole
                        // accumulated list, not the page, so after any earlier data an empty page
                        // still advances mPage and leaves isNeedNet true.
                        if(mInfoList.size()>0){
                            mPage++;
                        }else if(mInfoList.size()==0){
                            isNeedNet = false;
                        }

                    }else{
                        // An empty top-level array marks the end of the data, and no page advance
                        // happens.
                        isNeedNet=false;
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                    // For example, if four items were appended before a malformed one, the page
                    // still advances. If none were appended, the same page is requested next time.
                    if (mInfoList.size() > before) {
                        mPage++;
                    }
                }
                mAdapter.notifyDataSetChanged();
                // An empty list after a reply shows the no-data message in the same view used for
                // network errors.
                if(mInfoList.size()<=0) {
                    mAdapter.notifyDataSetChanged();
                    relay_noData.setVisibility(View.VISIBLE);
                    tv_error.setText(R.string.no_data);
                }else{
                    mAdapter.notifyDataSetChanged();
                    relay_noData.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Public entry point for filtering by type. For example, selectByTypeId(3) sends typeid=3 on
     * page 1 and, through classId, on every later page. selectByTypeId(-1) sends no filter and
     * clears the stored one.
     */
    public void selectByTypeId(int type_id) {
        mInfoList.clear();
        mAdapter.notifyDataSetChanged();
        mPage = 1;
        type = -1;
        isNeedNet = true;
        getDataFromNet(isNeedNet, type_id);

    }
}
