/*
 * Shows one courier's answers, loaded page by page, 10 per page, with a status of 30. Scrolling to
 * the bottom fetches the next page until a page comes back empty. Tapping an item whose isPeep is
 * 0 or 10 opens a pay dialog, posts a payment request, then starts the payment screen with the
 * returned charge. Tapping an item whose isPeep is 20 opens the player screens directly. One
 * MyHandle receives every response and tells list replies from payment replies by request tag. A
 * ReFreshEvent with REFRESH_CODE, including the one this fragment posts after a successful
 * payment, clears the list and reloads from page 1.
 */
package com.kd8341.microshipping.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.activity.AskDetailActivity;
import com.kd8341.microshipping.activity.PlayActivity;
import com.kd8341.microshipping.activity.PlayImageActivity;
import com.kd8341.microshipping.adapter.AnswerListAdapter;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.dialog.PayDialog;
import com.kd8341.microshipping.eventbus.ReFreshEvent;
import com.kd8341.microshipping.model.AnswerInfo;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.MyLinearLayoutManager;
import com.kd8341.microshipping.widget.OnRcvScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快递员回复列表
 */
public class AnswerListFragment extends BasicFragment implements AnswerListAdapter.OnItemClickListener {
    /**
     * Serves both as the "flag" extra given to AskDetailActivity and as the event index that
     * triggers refresh in onEvent.
     */
    private final int REFRESH_CODE = 6;
    private RecyclerView mRecyclerView;
    private AnswerListAdapter mAdapter;
    /**
     * Shared by list and payment requests; onRequestFinish tells them apart by tag.
     */
    private HttpHandle mHandle = new MyHandle();
    /**
     * Request code for the payment activity, matched in onActivityResult.
     */
    private final int REQUEST_CODE_PAYMENT = 1;
    private List<AnswerInfo> mAnswerInfoList;
    /**
     * The next page to request; it starts at 1 and advances only after a non-empty page.
     */
    private int mPage = 1;
    private final int ANSWERTAG = 6;
    /**
     * Tag of the latest list request; replies carrying any other tag are not parsed as a list.
     */
    private String mAnswerTag;
    /**
     * The item being paid for; onActivityResult reads it to open the right player after payment.
     */
    private AnswerInfo answerInfo;
    private int mPosition;
    private final int MOVE_CODE = 1;
    private TextView tv_income;
    private String answerHead;
    private String courierId;
    /**
     * Sent as the "status" parameter on every list request.
     */
    private int mStatus = 30;
    /**
     * Cleared when a page comes back empty, which turns bottom-scroll loads into no-ops; refresh
     * sets it again.
     */
    private boolean isNeedRequest = true;
    /**
     * Starts as "" rather than null, so the tag comparison in onRequestFinish works before any
     * payment was made.
     */
    private String mPayTag = "";
    /**
     * Makes sure MOVE_CODE is posted only after the first parsed page; refresh does not set it
     * back.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void initBundle() {
        // Expects arguments holding "answererHead" and "courierId"; courierId is sent with every
        // list request.
        answerHead = getArguments().getString("answererHead");
        courierId = getArguments().getString("courierId");
    }

    @Override
    protected View initView() {
        // Registers for ReFreshEvent delivery to onEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        View view = View.inflate(mActivity, R.layout.activity_answer_list, null);
        tv_income = (TextView) view.findViewById(R.id.tv_income);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rec_view);
        return view;
    }

    @Override
    protected void initData() {
        mAnswerInfoList = new ArrayList<>();
        // The adapter is given mAnswerInfoList itself, so adding to that list and calling
        // notifyDataSetChanged updates the display.
        mAdapter = new AnswerListAdapter(mActivity, mAnswerInfoList, answerHead, Global.user.id);
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Passes the field, so once an empty page has arrived, scrolling to the bottom
                // sends nothing.
                getAnswerListInfo(isNeedRequest);
            }
        });
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemViewClickListener(new AnswerListAdapter.OnItemViewClickListener() {
            @Override
            public void onItemClick(int position, AnswerInfo answerInfo) {
                Intent intent = new Intent(mActivity, AskDetailActivity.class);
                intent.putExtra("answerInfo", answerInfo);
                intent.putExtra("flag", REFRESH_CODE);
                startActivity(intent);
            }
        });
        // 获取数据
        getAnswerListInfo(isNeedRequest);
    }

    private void payMoney(String askId, String payMethod) {
        String url = Urls.peep_pay;
        Map<String,Object> postParams = new HashMap<>();
        postParams.put("access-token", Global.user.accessToken);
        postParams.put("askId", askId);
        // The price is always "2"; payMethod is "2" from the weiXinPay callback and "1" from the
        // aliPay callback.
        postParams.put("price", "2");
        postParams.put("paymentId", payMethod);
        LogUtils.d(url);
        // The returned tag is how onRequestFinish recognises the payment reply.
        mPayTag = HttpRequest.getInstance().post(mActivity, url, postParams, Obj.class, mHandle, false);
    }

    @Override
    public void onItemClick(int position, List<AnswerInfo> answerList) {
        LogUtils.e(answerList.get(position).isPeep + "-------------------------");
        // isPeep 0 or 10 leads to payment and 20 to playback; any other value does nothing.
        if (answerList.get(position).isPeep == 10
                || answerList.get(position).isPeep == 0) {
            // Stored in fields so onActivityResult knows which answer was paid for.
            answerInfo = mAnswerInfoList.get(position);
            mPosition = position;
            final String askId = answerInfo.id + "";
            PayDialog payDialog = new PayDialog(mActivity) {
                @Override
                public void weiXinPay() {
                    payMoney(askId, "2");
                }

                @Override
                public void aliPay() {
                    payMoney(askId, "1");
                }
            };
            payDialog.show();
        } else if (answerList.get(position).isPeep == 20) {
            AnswerInfo answerInfo = answerList.get(position);
            Intent intent = new Intent();
            intent.putExtra("answerInfo", answerInfo);
            // The two checks are independent: an item whose file contains "http" and that also has
            // answer images starts both activities in turn.
            if (answerInfo.file.contains("http")) {
                intent.setClass(mActivity, PlayActivity.class);
                startActivity(intent);
            }
            if (answerInfo.answerImageList != null && answerInfo.answerImageList.size() > 0) {
                intent.setClass(mActivity, PlayImageActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.i("onDestroyView");
    }

    class MyHandle extends HttpHandle {
        @Override
        public void onNoResponse(Result result) {
            super.onNoResponse(result);
            LogUtils.e("onNoResponse");
        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            LogUtils.i("---------------->" + result.json);
            // List replies must carry the latest list tag; anything else falls through to the
            // payment check.
            if (result.tag.equals(mAnswerTag)) {
                try {
                    // The reply is a JSON array of answer objects; a missing key throws
                    // JSONException, and the catch below stops the page there, keeps items already
                    // added and leaves mPage unchanged.
                    JSONArray jsonArray = new JSONArray(result.json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AnswerInfo answerInfo = new AnswerInfo();
                        answerInfo.id = jsonObject.getInt("id");
                        answerInfo.courierId = jsonObject.getInt("courierId");
                        answerInfo.status = jsonObject.getInt("status");
                        answerInfo.qTime = jsonObject.getString("qTime");
                        answerInfo.price = jsonObject.getString("price");
                        answerInfo.file = jsonObject.getString("file");
                        answerInfo.aTime = jsonObject.getString("aTime");
                        answerInfo.answererHead = jsonObject.getString("courierHead");
                        answerInfo.timeLength = jsonObject.getString("timeLength");
                        answerInfo.userHead = jsonObject.getString("userhead");
                        answerInfo.questionContent = jsonObject.getString("name");
                        answerInfo.isPeep = jsonObject.getInt("isPeep");
                        JSONArray nameImg = jsonObject.getJSONArray("nameImg");
                        JSONArray fileImg = jsonObject.getJSONArray("fileImg");

                        ArrayList<String> questionImageList = new ArrayList<>();
                        ArrayList<String> answerImageList = new ArrayList<>();

                        for (int j = 0; j < nameImg.length(); j++) {
                            questionImageList.add(nameImg.getString(j));
                        }
                        for (int k = 0; k < fileImg.length(); k++) {
                            answerImageList.add(fileImg.getString(k));
                        }

                        // Any answer image makes the item type 2 with isVideoAnswer true;
                        // otherwise it is type 1.
                        if (answerImageList.size() > 0) {
                            answerInfo.isVideoAnswer = true;
                            answerInfo.type = 2;
                        } else {
                            answerInfo.isVideoAnswer = false;
                            answerInfo.type = 1;
                        }

                        if (questionImageList.size() > 0) {
                            answerInfo.hasImage = true;
                        } else {
                            answerInfo.hasImage = false;
                        }
                        answerInfo.questionImageList = questionImageList;
                        answerInfo.answerImageList = answerImageList;
                        mAnswerInfoList.add(answerInfo);
                        mAdapter.notifyDataSetChanged();
                    }
                    // A non-empty page advances mPage for the next bottom-scroll load; an empty
                    // page stops further loads.
                    if (jsonArray.length() > 0) {
                        mPage++;
                    } else if (jsonArray.length() == 0) {
                        isNeedRequest = false;
                    }
                    // Runs once, after the first page parses, even when that page is empty.
                    if (isFirstLoad) {
                        EventBus.getDefault().post(new ReFreshEvent(MOVE_CODE));
                        isFirstLoad = false;
                    }
                } catch (JSONException e) {
                    LogUtils.e(e.toString());
                }
            } else if (mPayTag.equals(result.tag)) {//支付请求返回参数
                String json = result.json;
                String payInfo = null;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Code 0 means success; "data" is itself a JSON string whose "payParams" value
                    // is the charge handed to the payment screen.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        payInfo = jsonObject.getString("data");
                        LogUtils.d(payInfo);
                        JSONObject dataJson = new JSONObject(payInfo);
                        payInfo = dataJson.getString("payParams");
                        // 调起支付页面
                        Intent intent = new Intent();
                        String packageName = getContext().getPackageName();
                        // The target activity is named from the app's own package plus
                        // ".wxapi.WXPayEntryActivity".
                        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                        intent.setComponent(componentName);
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", payInfo);//payInfo为上面服务器返回的参数
                        // The result comes back to onActivityResult under REQUEST_CODE_PAYMENT.
                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                    } else {
                        Utils.showToast(mActivity, "请求异常");
                    }
                } catch (JSONException e) {
                    Utils.showToast(mActivity, e.toString());
                }
            }
        }
    }

    private void getAnswerListInfo(boolean isNeedRequest) {
        if (isNeedRequest) {
            Map<String, Object> params = new HashMap<>();
            params.put("access-token", Global.user.accessToken);
            params.put("status", mStatus + "");
            params.put("page", mPage + "");
            params.put("courierId", courierId);
            params.put("per-page", "10");//每页请求10条数据
            // Each call replaces mAnswerTag, so a reply to an earlier list request no longer
            // matches and is not parsed as a list.
            mAnswerTag = HttpRequest.getInstance().get(mActivity, Urls.GET_ASK_INFO, params, AnswerInfo.class, mHandle, false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PAYMENT:
                // 支付页面返回处理
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the returned Intent must carry extras; "pay_result" chooses
                    // which of the branches below runs.
                    String result = data.getExtras().getString("pay_result");
                    /* 处理返回值
                     * "success" - payment succeed
                     * "cancel"  - user canceld
                     * "invalid" - payment plugin not installed
                     * other     - payment failed
                     */
                    data.getExtras().getString("error_msg");
                    String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
                    if ("success".equals(result)) {
                        Utils.showToast(mActivity, "已成功支付，具体结果以后台入库为准。");

                        Intent intent = new Intent();
                        intent.putExtra("answerInfo", answerInfo);

                        // This fragment's own onEvent also receives this event, clearing and
                        // reloading the list before the player opens.
                        EventBus.getDefault().post(new ReFreshEvent(REFRESH_CODE));
                        // A file containing "http" opens PlayActivity; anything else opens
                        // PlayImageActivity.
                        if (answerInfo.file.contains("http")) {
                            intent.setClass(mActivity, PlayActivity.class);
                            startActivity(intent);
                        } else {
                            intent.setClass(mActivity, PlayImageActivity.class);
                            startActivity(intent);
                        }
                    } else if ("invalid".equals(result)) {
                        Utils.showToast(getContext(), "你没有安装微信！");
                    } else if ("cancel".equals(result)) {
                        Utils.showToast(getContext(), "用户取消了支付！");
                    } else {
                        Utils.showToast(getContext(), result + "支付失败！错误信息：" + extraMsg);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Utils.showToast(getContext(), "用户取消了支付！");
                }
                break;
        }
    }

    public void onEvent(ReFreshEvent event) {
        // Only REFRESH_CODE triggers a reload; other indices, such as MOVE_CODE, are ignored here.
        if (event.getIndex() == REFRESH_CODE) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Goes back to page 1, clears shown items and lifts the empty-page stop so the first page is
     * fetched again.
     */
    private void refresh() {
        mPage = 1;
        mAnswerInfoList.clear();
        mAdapter.notifyDataSetChanged();
        isNeedRequest = true;
        getAnswerListInfo(true);
    }

}
