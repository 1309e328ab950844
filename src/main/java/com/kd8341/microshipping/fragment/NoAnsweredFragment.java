/*
 * Shows a paged list of questions with status 20, ten per page, fetched from Urls.GET_ASK_INFO
 * into a RecyclerView with pull-to-refresh. initData sends the first page request and wires the
 * adapter; reaching the bottom of the list requests the next page. MyHandle parses each reply's
 * JSON array into AnswerInfo objects and appends them to mAnswerInfoList, the list the adapter
 * reads. mPage and needRequest are shared by the request, the reply handler, the refresh listener
 * and onDestroyView to decide which page to ask for and whether to ask at all.
 */
package com.kd8341.microshipping.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.activity.NoAnswerDetailActivity;
import com.kd8341.microshipping.adapter.NoAnsweredAdapter;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.AnswerInfo;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.OnRcvScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoAnsweredFragment extends BasicFragment {
    private View mFragmentView;
    private String mAnswerTag;
    private RecyclerView mRecycleView;
    private NoAnsweredAdapter mAdapter;
    private List<AnswerInfo> mAnswerInfoList;
    /**
     * Next page to request; starts at 1 and rises by one after each non-empty reply.
     */
    private int mPage = 1;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Gates getAnswered; an empty page clears it, and a refresh or a new view sets it again.
     */
    private boolean needRequest = true;
    private HttpHandle mHandle = new MyHandle();
    /**
     * handleMessage only calls the superclass; the refresh listener posts -1 here after hiding the
     * spinner.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * 初始化Bundle
     */
    @Override
    protected void initBundle() {

    }

    /**
     * 初始化布局视图
     */
    @Override
    protected View initView() {
        // The layout is inflated once and cached, so a later initView returns the same view with
        // its RecyclerView and refresh layout already set up.
        if (mFragmentView == null) {
            mFragmentView = View.inflate(mActivity, R.layout.fragment_no_answer, null);
            mRecycleView = (RecyclerView) mFragmentView.findViewById(R.id.mRecycleView);
            mSwipeRefreshLayout = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.mSwipeRefreshLayout);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.pale_red);
            mSwipeRefreshLayout.setOnRefreshListener(new MyRefreshListener());
        }
        return mFragmentView;
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Requests the page in mPage, which is 1 for a fresh view, and only when needRequest
        // allows it.
        getAnswered(needRequest);
        mAnswerInfoList = new ArrayList<AnswerInfo>();
        mAdapter = new NoAnsweredAdapter(mActivity, mAnswerInfoList);
        mRecycleView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        mRecycleView.setAdapter(mAdapter);
        // Each time the list reaches its end the current mPage is requested; once an empty page
        // has cleared needRequest, further scrolling sends nothing.
        mRecycleView.addOnScrollListener(new OnRcvScrollListener() {

            @Override
            public void onBottom() {
                super.onBottom();
                getAnswered(needRequest);
            }
        });
        mAdapter.setOnItemClickListener(new NoAnsweredAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, AnswerInfo answerInfo) {
                Intent intent = new Intent();
                intent.setClass(mActivity,NoAnswerDetailActivity.class);
                // The tapped item is passed whole, with isReject set to false, to the detail
                // screen.
                intent.putExtra("answerInfo",answerInfo);
                intent.putExtra("isReject",false);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取未回答
     */
    private void getAnswered(boolean flag) {
        // With flag false no request is sent, so no reply arrives and mAnswerTag keeps its last
        // value.
        if (flag) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("access-token", Global.user.accessToken);
            // Page and page size go as strings; status 20 selects which questions the server
            // returns.
            map.put("page", mPage + "");
            map.put("per-page", "10");
            map.put("status", "20");
            // Each call overwrites the tag, so only the reply to the latest request passes the
            // check in MyHandle.
            mAnswerTag = HttpRequest.getInstance().get(mActivity, Urls.GET_ASK_INFO, map, AnswerInfo.class, mHandle, false);
        }

    }

    class MyHandle extends HttpHandle {

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            LogUtils.i(result.json);
            // A reply carrying any other tag is logged and otherwise ignored.
            if (mAnswerTag.equals(result.tag)) {
                try {
                    JSONArray jsonArray = new JSONArray(result.json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AnswerInfo answerInfo = new AnswerInfo();
                        // getInt, getString and getJSONArray throw JSONException on a missing key;
                        // that ends the loop, so if the third object fails, the first two stay in
                        // the list but mPage is not raised and the adapter is not told.
                        answerInfo.id = jsonObject.getInt("id");
                        answerInfo.courierId = jsonObject.getInt("courierId");
                        answerInfo.status = jsonObject.getInt("status");
                        answerInfo.qTime = jsonObject.getString("qTime");
                        answerInfo.price = jsonObject.getString("price");
                        answerInfo.aTime = jsonObject.getString("aTime");
                        answerInfo.timeLength = jsonObject.getString("timeLength");
                        // The avatar comes from key userhead and the question text from key name.
                        answerInfo.userHead = jsonObject.getString("userhead");
                        answerInfo.questionContent = jsonObject.getString("name");
                        ArrayList<String> answerImage = new ArrayList<String>();
                        JSONArray fileImg = jsonObject.getJSONArray("fileImg");
                        for (int j = 0; j < fileImg.length(); j++) {
                            answerImage.add(fileImg.getString(j));
                        }
                        answerInfo.answerImageList = answerImage;
                        ArrayList<String> questionImage = new ArrayList<String>();
                        JSONArray nameImg = jsonObject.getJSONArray("nameImg");
                        for (int k = 0; k < nameImg.length(); k++) {
                            questionImage.add(nameImg.getString(k));
                        }
                        answerInfo.questionImageList = questionImage;
                        // hasImage is set only when the question has images; type becomes 2 when
                        // the answer has images. For example, one fileImg entry and an empty
                        // nameImg gives type 2 and leaves hasImage at its default.
                        if (questionImage.size() > 0) {
                            answerInfo.hasImage = true;
                        }
                        if (answerInfo.answerImageList.size() > 0) {
                            answerInfo.type = 2;
                        }
                        mAnswerInfoList.add(answerInfo);
                    }
                    LogUtils.d("jsonArray长度--->" + jsonArray.length());
                    LogUtils.d("当前请求页码--->" + mPage);
                    LogUtils.i("数据集合的长度：" + mAnswerInfoList.size());
                    // Only a non-empty page advances mPage and redraws the list. An empty page
                    // stops further loading until paging starts over (a refresh or a new view).
                    if (jsonArray.length() > 0) {
                        mPage++;
                        mAdapter.notifyDataSetChanged();
                    } else if (jsonArray.length() == 0) {
                        needRequest = false;
                    }

                } catch (JSONException e) {
                    LogUtils.e(e.toString());
                }
            }
        }

        @Override
        public void onNoResponse(Result result) {
            super.onNoResponse(result);
        }
    }

    class MyRefreshListener implements SwipeRefreshLayout.OnRefreshListener{

        @Override
        public void onRefresh() {
            // Clearing the list and redrawing before the request leaves an empty list until page 1
            // arrives.
            mPage = 1;
            mAnswerInfoList.clear();
            mAdapter.notifyDataSetChanged();
            // a refresh starts paging over, so loading must be allowed again
            needRequest = true;
            getAnswered(needRequest);
            // The spinner is hidden after a fixed 1000 ms, whether or not the reply has arrived.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mHandler.sendEmptyMessage(-1);
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a recreated view gets a fresh list, so paging starts over from page 1
        mPage = 1;
        needRequest = true;
        // The cached view is detached from its old parent so initView can hand the same view to
        // the new container, since a view can have only one parent.
        if (mFragmentView != null) {
            LogUtils.i("NoAnswered --------->onDestroyView");
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
        }
    }
}
