/*
 * Shows a paged list of asked questions and their answers from the ask-info endpoint, filtered by
 * a keyword, and lets the user pay to view an answer. Reaching the bottom of the list asks for the
 * next page through the shared MyHandle, which appends parsed items and advances mPage. A first
 * tap on a locked item opens a PayDialog; pay() posts a request and saves its tag, and the
 * matching reply starts the payment screen. The payment result comes back in onActivityResult,
 * which reloads the list and opens the paid answer. A ReFreshEvent with index 6 from the EventBus
 * also reloads the list.
 */
package com.kd8341.microshipping.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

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

public class TopicFragment extends BasicFragment implements AnswerListAdapter.OnItemClickListener {

    private RecyclerView mRecyclerView;
    private AnswerListAdapter mAdapter;
    /**
     * Next page to ask for; starts at 1, grows by one after each non-empty reply, and goes back to
     * 1 in doSearch.
     */
    private int mPage = 1;
    private List<AnswerInfo> mAnswerInfoList;
    /**
     * Sent as the "flag" extra to AskDetailActivity when an item's inner view is tapped.
     */
    private final int ANSWERTAG = 6;

    /**
     * Only a ReFreshEvent whose index equals this value reloads the list in onEvent.
     */
    private final int REFRESH_CODE = 6;
    /**
     * Tag returned by the last pay post; MyHandle compares each reply's tag against it to find the
     * payment reply.
     */
    private String mPayTag = "";
    private final int REQUEST_CODE_PAYMENT = 1;
    private ImageView ic_nodata;
    private String mValue = "";
    /**
     * Sent as the "status" parameter by both the list request and the pay request.
     */
    private int mStatus = 30;
    /**
     * Turns false once a page comes back empty, so later bottom reaches send nothing until
     * doSearch sets it to true again.
     */
    private boolean isNeedRequest = true;
    /**
     * Item picked for payment; kept so onActivityResult can open it after the payment screen
     * returns.
     */
    private AnswerInfo answerInfo;
    private int mPosition;
    private String courierHead = "";

    @Override
    protected void initBundle() {
        // Registered here and unregistered in onDestroy; onEvent is only called while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View initView() {
        View view = View.inflate(mActivity, R.layout.fragment_topic, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rec_view);
        ic_nodata = (ImageView) view.findViewById(R.id.iv_noData);
        return view;
    }

    @Override
    protected void initData() {
        mAnswerInfoList = new ArrayList<>();
        // The adapter gets this same list instance, so adding to or clearing mAnswerInfoList
        // changes what it shows once notifyDataSetChanged runs.
        mAdapter = new AnswerListAdapter(mActivity, mAnswerInfoList, "", Global.user.id);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemViewClickListener(new AnswerListAdapter.OnItemViewClickListener() {
            @Override
            public void onItemClick(int position, AnswerInfo answerInfo) {
                Intent intent = new Intent(mActivity, AskDetailActivity.class);
                intent.putExtra("answerInfo", answerInfo);
                intent.putExtra("flag", ANSWERTAG);
                startActivity(intent);
            }
        });
        // Loads the next page whenever the list reaches its bottom, with the keyword of the last
        // search.
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                getTopicListInfo(isNeedRequest, mValue);
            }
        });
    }

    private HttpHandle mHandle = new MyHandle();

    /**
     * Takes replies for both the list request and the pay request, since both are sent with
     * mHandle.
     */
    class MyHandle extends HttpHandle {
        @Override
        public void onNoResponse(Result result) {
            super.onNoResponse(result);
            LogUtils.e(result.json);
        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            LogUtils.i(result.json);
            // Every reply goes through this list parsing. A pay reply is a JSON object, so the
            // JSONArray constructor throws, the exception is logged, and the tag check below
            // handles that reply. If one item lacks a key, the loop stops; items already added
            // stay, but the page count and adapter are not updated.
            try {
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

                    // An answer with one or more entries in fileImg counts as a video answer.
                    if (answerImageList.size() > 0) {
                        answerInfo.isVideoAnswer = true;
                    } else {
                        answerInfo.isVideoAnswer = false;
                    }

                    // A file value containing "http" gives type 1, otherwise type 2;
                    // onActivityResult opens PlayActivity for type 1 and PlayImageActivity for any
                    // other type.
                    if (answerInfo.file.contains("http")) {
                        answerInfo.type = 1;
                    } else {
                        answerInfo.type = 2;
                    }
                    if (questionImageList.size() > 0) {
                        answerInfo.hasImage = true;
                    } else {
                        answerInfo.hasImage = false;
                    }

                    answerInfo.questionImageList = questionImageList;
                    answerInfo.answerImageList = answerImageList;
                    answerInfo.aTime = jsonObject.getString("aTime");
                    answerInfo.timeLength = jsonObject.getString("timeLength");
                    answerInfo.userHead = jsonObject.getString("userhead");
                    answerInfo.questionContent = jsonObject.getString("name");
                    answerInfo.isPeep = jsonObject.getInt("isPeep");
                    answerInfo.courierHead = jsonObject.getString("courierHead");
                    // Both head fields get the same "courierHead" value.
                    answerInfo.answererHead = jsonObject.getString("courierHead");
                    mAnswerInfoList.add(answerInfo);
                }
                // The empty image depends on the whole list, not on this page, so an empty later
                // page still shows the items loaded earlier.
                if (mAnswerInfoList.size() == 0) {
                    ic_nodata.setVisibility(View.VISIBLE);
                } else {
                    ic_nodata.setVisibility(View.INVISIBLE);
                }
                // Example: pages 1 and 2 return 10 items each and mPage becomes 3; page 3 returns
                // none, so mPage stays 3 and isNeedRequest becomes false.
                if (jsonArray.length() > 0) {
                    mPage++;
                } else if (jsonArray.length() == 0) {
                    isNeedRequest = false;
                }
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                LogUtils.e(e.toString());
            }

            // The reply must carry code 0; its "data" object holds "payParams", and that string is
            // passed to the payment activity as the charge.
            if (mPayTag.equals(result.tag)) {
                String json = result.json;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        json = jsonObject.getString("data");
                        LogUtils.d(json);
                        JSONObject dataJson = new JSONObject(json);
                        json = dataJson.getString("payParams");
                        Intent intent = new Intent();
                        String packageName = getContext().getPackageName();
                        // The payment screen is found by class name inside this app's own package,
                        // so that activity must exist in the app.
                        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                        intent.setComponent(componentName);
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", json);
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


    /**
     * Saves the keyword even when no request is sent, so the next bottom reach or refresh uses it.
     * The page, size 10, status and keyword are all sent as strings.
     */
    public void getTopicListInfo(boolean isNeedRequest, String keyword) {
        mValue = keyword;
        if (isNeedRequest) {
            Map<String, Object> map = new HashMap<>();
            map.put("access-token", Global.user.accessToken);
            map.put("page", mPage + "");
            map.put("per-page", 10 + "");
            map.put("status", mStatus + "");
            map.put("keyword", keyword);
            HttpRequest.getInstance().get(mActivity, Urls.GET_ASK_INFO, map, AnswerInfo.class, mHandle, false);
        }
    }

    /**
     * Starts a new search from page 1: it empties the shown list first, so the first reply is not
     * appended to old results.
     */
    public void doSearch(String keyword) {
        mAnswerInfoList.clear();
        mAdapter.notifyDataSetChanged();
        mPage = 1;
        isNeedRequest = true;
        mValue = keyword;
        getTopicListInfo(true, keyword);
    }

    @Override
    public void onItemClick(int position, List<AnswerInfo> answerList) {
        // An isPeep of 0 or 10 opens the pay dialog, 20 opens the answer, and any other value does
        // nothing.
        if (answerList.get(position).isPeep == 10 || answerList.get(position).isPeep == 0) {
            answerInfo = mAnswerInfoList.get(position);
            mPosition = position;
            // Taken as final here so both dialog callbacks can use it.
            final String askId = "" + answerInfo.id;
            PayDialog payDialog = new PayDialog(mActivity) {
                @Override
                public void weiXinPay() {
                    pay(askId, "2");
                }

                @Override
                public void aliPay() {
                    pay(askId, "1");
                }
            };
            payDialog.show();
        } else if (answerList.get(position).isPeep == 20) {
            AnswerInfo answerInfo = answerList.get(position);
            Intent intent = new Intent();
            intent.putExtra("answerInfo", answerInfo);
            // An empty file string opens the image player; any other value opens PlayActivity.
            if (!answerInfo.file.equals("")) {
                intent.setClass(mActivity, PlayActivity.class);
            } else {
                intent.setClass(mActivity, PlayImageActivity.class);
            }
            LogUtils.d(answerInfo.answerImageList.size() + "---------");
            startActivity(intent);
        }
    }

    /**
     * Asks the server for a payment charge; the reply arrives in MyHandle as the reply whose tag
     * matches mPayTag. WeChat sends paymentId "2" and Alipay sends "1".
     */
    private void pay(String askId, String paymentId) {
        //向自己的服务器请求支付凭证，在回调中将返回的凭证 json 字符串交给支付页面进行支付。
        String url = Urls.peep_pay;
        Map<String, Object> params = new HashMap<>();
        params.put("access-token", Global.user.accessToken);
        params.put("askId", askId);
        params.put("status", mStatus + "");
        params.put("price", "2");
        params.put("paymentId", paymentId);
        LogUtils.d(url);
        mPayTag = HttpRequest.getInstance().post(mActivity, url, params, Obj.class, mHandle, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            /**
             * 支付页面返回处理
             */
            case REQUEST_CODE_PAYMENT:
                if (resultCode == Activity.RESULT_OK) {
                    // With RESULT_OK, data must be non-null and carry extras, or these reads
                    // throw.
                    String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
                    if ("success".equals(result)) {
                        Utils.showToast(mActivity, "已成功支付，具体结果以后台入库为准。");
                        Intent intent = new Intent();
                        // Reloads the list from page 1 with the current keyword before the paid
                        // answer opens.
                        doSearch(mValue);
                        intent.putExtra("answerInfo", answerInfo);
                        LogUtils.d(answerInfo.answerImageList.size() + "---------");
                        Toast.makeText(mActivity, "------>" + answerInfo.answerImageList.size(), Toast.LENGTH_SHORT).show();
                        if (answerInfo.type == 1) {
                            intent.setClass(mActivity, PlayActivity.class);
                        } else {
                            intent.setClass(mActivity, PlayImageActivity.class);
                        }
                        startActivity(intent);
                        // Finishes the hosting activity as well, so going back from the player
                        // does not return to this list.
                        mActivity.finish();
                    }else if ("invalid".equals(result)) {
                        Utils.showToast(getContext(),"你没有安装微信！");
                    }else if ("cancel".equals(result)) {
                        Utils.showToast(getContext(),"用户取消了支付！");
                    }else {
                        Utils.showToast(getContext(),result+"支付失败！错误信息："+extraMsg);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Utils.showToast(getContext(),"用户取消了支付！");
                }
                break;
            default:
                break;
        }

    }

    public void onEvent(ReFreshEvent event) {
        if (event.getIndex() == REFRESH_CODE) {
            doSearch(mValue);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in initBundle, so the bus keeps no reference to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

}
