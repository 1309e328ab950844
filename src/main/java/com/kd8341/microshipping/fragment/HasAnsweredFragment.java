/*
 * Lists answered questions, requested ten per page from Urls.GET_ASK_INFO with status 30, when the
 * view is first set up, on reaching the bottom and on pull-to-refresh. getAnswered sends the
 * current mPage and stores the request tag. MyHandle parses matching responses into
 * mAnswerInfoList, advances mPage and clears needNet after an empty page. The inflated view is
 * cached in mFragmentView and detached from its parent in onDestroyView, while initData builds a
 * new list and adapter each time it runs. Tapping an item opens a player, image viewer or detail
 * screen.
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
import com.kd8341.microshipping.activity.AskDetailActivity;
import com.kd8341.microshipping.activity.PlayActivity;
import com.kd8341.microshipping.activity.PlayImageActivity;
import com.kd8341.microshipping.adapter.HasAnsweredAdapter;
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
 * 已回答
 */
public class HasAnsweredFragment extends BasicFragment {
    /**
     * Inflated once and reused by later initView calls; onDestroyView detaches it so it can be
     * attached again.
     */
    private View mFragmentView;
    private SwipeRefreshLayout hasAnswered_srLayout;
    private RecyclerView rec_hasAnswered;
    private List<AnswerInfo> mAnswerInfoList;
    private HasAnsweredAdapter mHasAnsweredAdapter;
    /**
     * Page number sent as "page", starting at 1. MyHandle advances it, and refresh and
     * onDestroyView set it back to 1.
     */
    private int mPage = 1;
    /**
     * Cleared after an empty page; while it is false, getAnswered sends nothing.
     */
    private boolean needNet = true;
    /**
     * Tag of the latest request; only the response carrying this tag is parsed.
     */
    private String mAnswerTag;
    private HttpHandle mHandle = new MyHandle();
    /**
     * Receives the -1 message posted by the refresh timeout.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -1) {
            }
        }
    };

    @Override
    protected void initBundle() {

    }

    /**
     * 初始化控件
     */
    protected View initView() {
        // Inflation, the refresh listener and the scroll listener are set up only the first time;
        // a cached view comes back with its listeners already attached.
        if (mFragmentView == null) {
            mFragmentView = View.inflate(mActivity, R.layout.fragment_has_answerd, null);
            rec_hasAnswered = (RecyclerView) mFragmentView.findViewById(R.id.rec_hasAnswered);
            hasAnswered_srLayout = (SwipeRefreshLayout) mFragmentView
                    .findViewById(R.id.hasAnswered_srLayout);
            hasAnswered_srLayout.setColorSchemeResources(R.color.pale_red);
            hasAnswered_srLayout.setOnRefreshListener(new MyRefreshListener());

            rec_hasAnswered.addOnScrollListener(new OnRcvScrollListener() {
                @Override
                public void onBottom() {
                    super.onBottom();
                    getAnswered(needNet);
                }
            });
        }
        return mFragmentView;
    }

    /**
     * 加载mData
     */
    protected void initData() {

        // A new list and adapter are created on every initData call, so items from an earlier view
        // are not carried over.
        mAnswerInfoList = new ArrayList<AnswerInfo>();
        mHasAnsweredAdapter = new HasAnsweredAdapter(mActivity, mAnswerInfoList);
        rec_hasAnswered.setLayoutManager(new LinearLayoutManager(mActivity, // 添加布局管理器
                LinearLayoutManager.VERTICAL, false));
        rec_hasAnswered.setItemAnimator(new DefaultItemAnimator());
        rec_hasAnswered.setAdapter(mHasAnsweredAdapter);// 添加适配器

        // onDestroyView starts paging over, so a recreated view loads its first page again.
        getAnswered(needNet);

        mHasAnsweredAdapter.setOnItemClickListener(new HasAnsweredAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<AnswerInfo> answerList) {
                Intent intent = new Intent();
                AnswerInfo answerInfo = answerList.get(position);
                // The type is set by MyHandle: 1 when the answer has no images (played in
                // PlayActivity), 2 when it has some (shown in PlayImageActivity).
                if (answerInfo.type == 1) {
                    intent.putExtra("answerInfo", answerInfo);
                    LogUtils.d("视频路径：" + answerInfo.file);
                    intent.setClass(mActivity, PlayActivity.class);
                    startActivity(intent);
                } else if (answerInfo.type == 2) {
                    intent.putExtra("answerInfo", answerInfo);
                    intent.setClass(mActivity, PlayImageActivity.class);
                    startActivity(intent);
                }
            }

        });

        // A second listener opens AskDetailActivity for the tapped item, whatever its type.
        mHasAnsweredAdapter.addItemClickListener(new HasAnsweredAdapter.ItemViewClickListener() {
            @Override
            public void onItemClick(int position, List<AnswerInfo> answerList) {
                AnswerInfo answerInfo = answerList.get(position);
                Intent intent = new Intent();
                intent.putExtra("answerInfo", answerInfo);
                intent.setClass(mActivity, AskDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paging restarts from page 1 after the view is destroyed, with loading allowed again; the
        // stored list itself is not cleared here.
        mPage = 1;
        needNet = true;
        if (mFragmentView != null) {
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);// 解决运行Fragment
                                                                              // onCreateView,生成缓存视图
                                                                              // (cache
                                                                              // view)
                                                                              // 的问题
        }
    }

    /**
     * Sends the request directly with Global.user's access token; unlike the home feed, it goes
     * through no login or connectivity step.
     */
    private void getAnswered(boolean flag) {
        if (flag) {
            Map<String, Object> map = new HashMap<String, Object>();
            String accessToken = Global.user.accessToken;
            map.put("access-token", accessToken);
            map.put("page", "" + mPage);
            map.put("per-page", "10");
            map.put("status", "30");
            mAnswerTag = HttpRequest.getInstance().get(mActivity, Urls.GET_ASK_INFO, map,
                    AnswerInfo.class, mHandle, false);
        }

    }

    class MyHandle extends HttpHandle {
        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            LogUtils.i(result.json);
            // Responses are logged in full, but only the one matching mAnswerTag is parsed.
            if (mAnswerTag.equals(result.tag)) {
                try {
                    JSONArray jsonArray = new JSONArray(result.json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AnswerInfo answerInfo = new AnswerInfo();
                        answerInfo.id = jsonObject.getInt("id");
                        ArrayList<String> answerImage = new ArrayList<String>();
                        // fileImg and nameImg are required arrays. If either is missing, a
                        // JSONException ends the rest of the page: items already added stay, and
                        // mPage is not advanced, so the next load asks for the same page again.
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
                        answerInfo.courierId = jsonObject.getInt("courierId");
                        LogUtils.e("提问题的人id:" + answerInfo.courierId);
                        answerInfo.status = jsonObject.getInt("status");
                        answerInfo.qTime = jsonObject.getString("qTime");
                        answerInfo.price = jsonObject.getString("price");
                        answerInfo.file = jsonObject.getString("file");
                        answerInfo.aTime = jsonObject.getString("aTime");
                        answerInfo.timeLength = jsonObject.getString("timeLength");
                        answerInfo.userHead = jsonObject.getString("userhead");
                        answerInfo.answererHead = jsonObject.getString("courierHead");
                        answerInfo.questionContent = jsonObject.getString("name");
                        // Example: three answer images give type 2, none gives type 1. hasImage is
                        // set only when the question itself has images.
                        if (answerInfo.answerImageList.size() <= 0) {
                            answerInfo.type = 1;
                        }
                        if (answerInfo.answerImageList.size() > 0) {
                            answerInfo.type = 2;
                        }
                        if (answerInfo.questionImageList.size() > 0) {
                            answerInfo.hasImage = true;
                        }
                        mAnswerInfoList.add(answerInfo);
                    }
                    // A page with items advances mPage, for example from 2 to 3. An empty page
                    // turns needNet off and loading stops.
                    if (jsonArray.length() > 0) {
                        mHasAnsweredAdapter.notifyDataSetChanged();
                        mPage++;
                    } else if (jsonArray.length() == 0) {
                        needNet = false;
                    }
                } catch (JSONException e) {
                    LogUtils.e(e.toString());
                }
                // The spinner is stopped only for the matching response, including one that failed
                // to parse.
                hasAnswered_srLayout.setRefreshing(false);
            }
        }

        @Override
        public void onNoResponse(Result result) {
            super.onNoResponse(result);
        }
    }

    class MyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            mAnswerInfoList.clear();
            mHasAnsweredAdapter.notifyDataSetChanged();
            mPage = 1;
            needNet = true;
            getAnswered(needNet);
            // After 10 seconds the spinner is stopped whatever the response, and the -1 message is
            // sent to mHandler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hasAnswered_srLayout.setRefreshing(false);
                    mHandler.sendEmptyMessage(-1);
                }
            }, 10000);
        }
    }
}
