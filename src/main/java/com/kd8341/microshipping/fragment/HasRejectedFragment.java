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
import com.kd8341.microshipping.adapter.RejectedAdapter;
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

/**
 * Paged list of rejected answers, 10 per request with status 40. mPage is the next page to fetch
 * and only advances when a page comes back non-empty.
 */
public class HasRejectedFragment extends BasicFragment {
    private View mFragmentView;
    private RecyclerView mRecycleView;
    private RejectedAdapter mAdapter;
    private List<AnswerInfo> mAnswerInfoList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String mAnswerTag;
    private int mPage = 1;
    private HttpHandle mHandle = new MyHandle();
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -1) {
            } else if (msg.what == 1) {
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.i("onDestroyView");
        // Reset so that a recreated view starts again from page 1. The cached mFragmentView is
        // kept, so it must be detached from its old parent before it can be returned again.
        mPage = 1;
        if (mFragmentView != null) {
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
        }
    }

    @Override
    protected void initBundle() {

    }

    @Override
    protected View initView() {
        // The view and refresh wiring are built once and reused. The list, adapter and scroll
        // listener below are rebuilt on every call.
        if (mFragmentView == null) {
            mFragmentView = View.inflate(mActivity, R.layout.fragment_rejected, null);
            mRecycleView = (RecyclerView) mFragmentView.findViewById(R.id.mRecycleView);
            mSwipeRefreshLayout = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.mSwipeRefreshLayout);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.pale_red);
            mSwipeRefreshLayout.setOnRefreshListener(new MyRefreshListener());
        }

        // A fresh list on every call drops rows from an earlier view. mPage is not reset here,
        // only in onDestroyView and onRefresh.
        mAnswerInfoList = new ArrayList<>();
        mAdapter = new RejectedAdapter(mActivity, mAnswerInfoList);
        mRecycleView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        mRecycleView.setAdapter(mAdapter);

        // The first fetch uses the current mPage. Reaching the bottom fetches the same mPage again
        // until a non-empty reply advances it.
        getAnswered();

        // initView can run more than once on the same cached RecyclerView, and each run adds
        // another bottom listener.
        mRecycleView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                getAnswered();
            }
        });
        return mFragmentView;
    }

    @Override
    protected void initData() {
        mAdapter.setOnItemClickListener(new RejectedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, AnswerInfo answerInfo) {
                Intent intent = new Intent();
                intent.setClass(mActivity, NoAnswerDetailActivity.class);
                intent.putExtra("answerInfo", answerInfo);
                intent.putExtra("isReject", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Only the tag of the latest request is kept. A reply whose tag does not match mAnswerTag is
     * ignored, so an overlapping earlier page is dropped.
     */
    private void getAnswered() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("access-token", Global.user.accessToken);
        map.put("page", "" + mPage);
        map.put("per-page", "10");
        map.put("status", "40");
        mAnswerTag = HttpRequest.getInstance().get(mActivity, Urls.GET_ASK_INFO, map, AnswerInfo.class, mHandle, false);
    }

    class MyHandle extends HttpHandle {

        @Override
        public void onNoResponse(Result result) {
            super.onNoResponse(result);
        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            LogUtils.i(result.json);
            // A reply is parsed only when its tag matches mAnswerTag.
            if (mAnswerTag.equals(result.tag)) {
                try {
                    // getInt and getString throw on a missing key, and that aborts the rest of the
                    // page. Rows already added stay in mAnswerInfoList but are not shown until the
                    // next notify.
                    JSONArray jsonArray = new JSONArray(result.json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AnswerInfo answerInfo = new AnswerInfo();
                        answerInfo.id = jsonObject.getInt("id");
                        answerInfo.courierId = jsonObject.getInt("courierId");
                        answerInfo.status = jsonObject.getInt("status");
                        answerInfo.qTime = jsonObject.getString("qTime");
                        answerInfo.price = jsonObject.getString("price");
                        answerInfo.aTime = jsonObject.getString("aTime");
                        answerInfo.rejectedReason = jsonObject.getString("reason");
                        answerInfo.timeLength = jsonObject.getString("timeLength");
                        answerInfo.userHead = jsonObject.getString("userhead");
                        answerInfo.courierHead = jsonObject.getString("courierHead");
                        // Both head fields take the value of "courierHead".
                        answerInfo.answererHead = jsonObject.getString("courierHead");
                        answerInfo.questionContent = jsonObject.getString("name");
                        JSONArray nameImg = jsonObject.getJSONArray("nameImg");
                        ArrayList<String>  questionImage = new ArrayList<>();
                        for (int k = 0; k < nameImg.length(); k++) {
                            questionImage.add(nameImg.getString(k));
                        }
                        answerInfo.questionImageList = questionImage;

                        // hasImage is only ever set to true here. An empty nameImg leaves the
                        // model's default.
                        if (questionImage.size() > 0) {
                            answerInfo.hasImage = true;
                        }

                        mAnswerInfoList.add(answerInfo);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    LogUtils.d("jsonArray长度--->" + jsonArray.length());
                    LogUtils.d("当前请求页码--->" + mPage);
                    LogUtils.i("数据集合的长度：" + mAnswerInfoList.size());
                    // Only a non-empty page advances mPage and redraws. For example, after 3 pages
                    // of 10 mPage is 4, and an empty reply keeps it at 4.
                    if (jsonArray.length() > 0) {
                        mPage++;
                        mAdapter.notifyDataSetChanged();
                    } else if (jsonArray.length() == 0) {

                    }
                } catch (JSONException e) {
                    LogUtils.e(e.toString());
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }
        }
    }

    class MyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            mSwipeRefreshLayout.setRefreshing(true);
            mAnswerInfoList.clear();
            mAdapter.notifyDataSetChanged();
            mPage = 1;
            getAnswered();
            // 10秒后停止刷新动画
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mHandler.sendEmptyMessage(-1);
                }
            }, 10000);
        }
    }
}
