/*
 * Lists the users the current user follows, with pull-to-refresh and an empty-state panel, and
 * lets a long press unfollow someone. Two kinds of request share one handler: the list request's
 * tag is kept in mConcernTag and the unfollow request's tag in mCancelTag. MyHandle compares
 * result.tag with these to decide how to parse. A tap opens PersonalInfoActivity for a result, and
 * when it returns with Global.refreshConcernList set, the list reloads from page 1 and the flag is
 * cleared.
 */
package com.kd8341.microshipping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.adapter.UserAdapter;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.dialog.CancelConcernDialog;
import com.kd8341.microshipping.eventbus.ReFreshEvent;
import com.kd8341.microshipping.model.AnswerInfo;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.model.VideoState;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;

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

public class MyConcernActivity extends BasicActivity implements UserAdapter.OnItemClickListener, UserAdapter.OnLongItemClickListener {
    private RecyclerView mRecycleView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private List<HomeVideoListInfo> mHomeVideoListInfoList;
    private HttpHandle mHandle = new MyHandle();
    private int mPage = 1;
    private UserAdapter mAdapter;
    /**
     * Holds the tag returned by the latest list request; responses are routed by comparing against
     * it.
     */
    private String mConcernTag;
    private String mCancelTag;
    /**
     * Request code for PersonalInfoActivity, matched in onActivityResult.
     */
    private final int CONCERN_CODE = 5;
    private boolean needRequest = true;
    private RelativeLayout relay_noData;
    /**
     * Holds the row chosen by the last long press; the unfollow response removes this index, so it
     * must still point at the same row when that response arrives.
     */
    private int mPosition;

    public MyConcernActivity() {
        mLayoutResID = R.layout.activity_my_concern;
    }

    @Override
    public void initView() {
        relay_noData = (RelativeLayout) findViewById(R.id.relay_noData);
        mRecycleView = (RecyclerView) findViewById(R.id.mRecycleView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.pale_red);
        mSwipeRefreshLayout.setOnRefreshListener(new MyRefreshListener());
        mRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

    }

    @Override
    public void initObserver() {

    }

    @Override
    public void initIntent() {

    }

    @Override
    public void initData() {
        mHomeVideoListInfoList = new ArrayList<>();
        mAdapter = new UserAdapter(this, mHomeVideoListInfoList);
        mRecycleView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnLongItemClickListener(this);
        getDataFromNet(needRequest);
    }

    @Override
    public void saveData() {

    }

    private void getDataFromNet(boolean needRequest) {
        // Without a connection no request is sent; the spinner stops and the empty-state panel is
        // shown.
        if (!HttpUtils.checkConnection(this)) {
            mSwipeRefreshLayout.setRefreshing(false);
            relay_noData.setVisibility(View.VISIBLE);
        } else {
            if (needRequest) {
                relay_noData.setVisibility(View.GONE);
                Map<String, Object> map = new HashMap<>();
                map.put("access-token", Global.user.accessToken);
                map.put("page", mPage + "");
                map.put("per-page", "10" + "");
                // Asks for ten items on page mPage; the tag is stored so MyHandle can tell this
                // response from an unfollow response.
                mConcernTag = HttpRequest.getInstance().get(this, Urls.myConcern, map, AnswerInfo.class, mHandle, false);

            }
        }

    }

    @Override
    public void onClick(List<HomeVideoListInfo> list, int possition) {
        // The item is read from the activity's own list by position, not from the list passed in.
        HomeVideoListInfo homeVideoListInfo = mHomeVideoListInfoList.get(possition);
        Intent intent = new Intent();
        intent.setClass(this, PersonalInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("VideoInfo", homeVideoListInfo);
        intent.putExtras(bundle);
        startActivityForResult(intent, CONCERN_CODE);
    }

    @Override
    public void onLongClick(final List<HomeVideoListInfo> list, final int possition) {
        mPosition = possition;
        CancelConcernDialog dialog = new CancelConcernDialog(MyConcernActivity.this) {
            @Override
            public void delete() {
                // The dialog's delete action unfollows the user whose courierId is at the pressed
                // position.
                concernPerson(list.get(possition).courierId);
            }
        };
        dialog.show();
    }

    private void concernPerson(String courierId) {
        Map<String, Object> map = new HashMap<>();
        map.put("access-token", Global.user.accessToken);
        // The unfollow URL is HOME_VIDEO_INFO, then the courier id, then /dn-concern.
        String url = Urls.HOME_VIDEO_INFO + courierId + "/dn-concern";
        LogUtils.d(url);
        mCancelTag = HttpRequest.getInstance().get(this, url, map, VideoState.class, mHandle, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONCERN_CODE) {
            // Reloads only if the opened screen set the shared flag, then resets the flag so the
            // next return does not reload again.
            if (Global.refreshConcernList) {
                refreshData();
                Global.refreshConcernList = false;
            }
        }
    }

    /**
     * Repeats the pull-to-refresh steps: show the spinner, go back to page 1, clear the rows, then
     * request.
     */
    private void refreshData() {
        mSwipeRefreshLayout.setRefreshing(true);
        mPage = 1;
        mHomeVideoListInfoList.clear();
        mAdapter.notifyDataSetChanged();
        needRequest = true;
        getDataFromNet(needRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class MyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            mSwipeRefreshLayout.setRefreshing(true);
            mPage = 1;
            mHomeVideoListInfoList.clear();
            mAdapter.notifyDataSetChanged();
            needRequest = true;
            getDataFromNet(needRequest);
        }
    }

    class MyHandle extends HttpHandle {
        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            LogUtils.d("测试------>" + result.json);
            // Dispatches on the request tag; a response matching neither tag is not parsed, but
            // the empty-state check at the end still runs.
            if (result.tag.equals(mConcernTag)) {

                try {
                    JSONArray jsonArray = new JSONArray(result.json);
                    JSONObject itemObject = null;
                    JSONObject detailObject = null;
                    JSONObject courierIdObject = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        itemObject = jsonArray.getJSONObject(i);
                        // optJSONObject returns null when courierId is absent or not an object, so
                        // such elements are skipped instead of failing the whole page.
                        detailObject = itemObject.optJSONObject("courierId");
                        if (detailObject != null) {
                            courierIdObject = detailObject.getJSONObject("courier");
                            HomeVideoListInfo info = new HomeVideoListInfo();
                            info.hxid = courierIdObject.getString("hxid");
                            info.hxpwd = courierIdObject.getString("hxpwd");
                            info.setUserId(detailObject.getInt("userId"));
                            info.setHead(detailObject.getString("userhead"));
                            info.nickName = detailObject.getString("nickname");
                            info.setName(detailObject.getString("nickname"));
                            info.verify_code = detailObject.getInt("status");
                            info.setUserId(detailObject.getInt("userId"));
                            // courierId holds the user id as text; the unfollow URL is built from
                            // it.
                            info.courierId = detailObject.getString("userId");
                            info.setCollect(detailObject.getString("collect"));
                            info.setConcern(detailObject.getString("concern"));
                            String summary = detailObject.getString("summary");
                            // A JSON null read with getString comes back as the text null, so it
                            // is shown as an empty summary.
                            if (summary.equals("null")) {
                                info.setSummary("");
                            } else {
                                info.setSummary(summary);
                            }

                            info.gender = detailObject.getInt("gender");
                            info.background = detailObject.getString("background");
                            mHomeVideoListInfoList.add(info);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // The whole accumulated list is checked, so the page advances once any row
                    // exists, and requests stop only if the list is still empty.
                    if (mHomeVideoListInfoList.size() > 0) {
                        mPage++;
                    } else {
                        needRequest = false;
                    }

                } catch (Exception e) {

                    LogUtils.e(e.toString());
                }
                mSwipeRefreshLayout.setRefreshing(false);
            } else if (result.tag.equals(mCancelTag)) {
                try {
                    JSONObject jsonObject = new JSONObject(result.json);
                    int code = jsonObject.getInt("code");
                    // Code 0 is treated as success; any other code leaves the list unchanged.
                    if (code == 0) {
                        mHomeVideoListInfoList.remove(mPosition);
                        mAdapter.notifyItemRemoved(mPosition);
                        mAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new ReFreshEvent(666));
                        LogUtils.d("已执行");
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }
            // Runs for every response, including failed parses and unfollows, so removing the last
            // row brings back the empty-state panel.
            if (mHomeVideoListInfoList.isEmpty()) {
                relay_noData.setVisibility(View.VISIBLE);
            } else {
                relay_noData.setVisibility(View.GONE);
            }

        }
    }
}
