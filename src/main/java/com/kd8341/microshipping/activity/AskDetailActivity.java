/*
 * Shows one answered question, passed in through the intent, together with its paged comment list,
 * and lets the user post comments or pay to peek at the answer. The question's text, price, date,
 * image pager and peek count sit in a header view that is inflated once and attached to the
 * adapter. Comment pages, a posted comment and a pay order all return through one shared
 * HttpHandle. It tells them apart by comparing result.tag with the tag saved when each request was
 * sent. A successful pay order launches an in-app payment activity, and its outcome comes back in
 * onActivityResult.
 */
package com.kd8341.microshipping.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.adapter.PictureAdapter;
import com.kd8341.microshipping.adapter.TestAdapter;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.dialog.PayDialog;
import com.kd8341.microshipping.dialog.ShareDialog;
import com.kd8341.microshipping.eventbus.ReFreshEvent;
import com.kd8341.microshipping.model.AnswerInfo;
import com.kd8341.microshipping.model.CommentInfo;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.HeaderWidget;
import com.kd8341.microshipping.widget.OnRcvScrollListener;
import com.kd8341.microshipping.widget.ViewPagerIndicatorView;
import com.makeramen.roundedimageview.RoundedImageView;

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
 * 问答详情界面
 */
public class AskDetailActivity extends BasicActivity implements View.OnClickListener {
    /**
     * The list whose first row is the inflated question header; every row after it is a comment
     * supplied by mAdapter.
     */
    private RecyclerView mRecycleView;

    /**
     * The comment input bar. Its visibility is changed only in loadData, and only when flag equals
     * REFRESH_CODE.
     */
    private RelativeLayout lin_comment;
    private Button btn_send;
    private TestAdapter mAdapter;
    private EditText et_comment;
    /**
     * The next comment page to request. It starts at 1 and moves forward only after a non-empty
     * page has been parsed.
     */
    private int page = 1;
    /**
     * The header view inflated in initView; every question widget below is looked up inside it
     * rather than in the activity layout.
     */
    private View view;
    private HeaderWidget titleView;
    private RoundedImageView rv_questioner_head;
    private RoundedImageView rv_answerer_head;
    private TextView tv_questionDetail;
    private TextView tv_answerPrice;
    private TextView tv_answerDate;
    private TextView tvCommentTitle;
    private AnswerInfo answerInfo;
    /**
     * Read from the intent, with -1 when the extra is absent. It is compared only with
     * REFRESH_CODE.
     */
    private int flag;
    /**
     * The value 6 serves twice: as the intent flag that enables the peek-or-comment logic in
     * loadData, and as the payload of the ReFreshEvent posted after a successful payment.
     */
    private final int REFRESH_CODE = 6;
    /**
     * Turns false once a page comes back as an empty array; after that getComment sends nothing,
     * so further bottom scrolls are ignored.
     */
    private boolean needRequest = true;
    /**
     * Holds the request tag of the last comment post, while mCommentTag and mPayTag hold the tags
     * of the last page request and pay order. Each new request overwrites its tag, so only the
     * newest response of each kind is handled.
     */
    private String tag = "";
    private String mCommentTag = "";
    /**
     * Every comment received so far, in arrival order; the adapter is fed only the newly added
     * tail of this list.
     */
    private List<CommentInfo> mCommentInfos;
    private LinearLayout lin_show_pic;
    private ViewPagerIndicatorView indicator;
    private ViewPager mViewPager;
    private PictureAdapter pictureAdapter;
    /**
     * Lets onActivityResult recognise the result of the payment activity started from the pay
     * branch.
     */
    private final int REQUEST_CODE_PAYMENT = 1;
    private TextView tv_watchCount;
    private TextView tv_video_time;
    private TextView tv_btn;
    private String mPayTag;

    /**
     * Sets only the layout resource id, which the base class is left to inflate.
     */
    public AskDetailActivity() {
        mLayoutResID = R.layout.activity_ask_detail;
    }

    /**
     * One handler serves all three request kinds; onRequestFinish checks each of the three tags in
     * turn, so a response is processed by whichever branch holds its tag.
     */
    private HttpHandle handle = new MyHandle();

    class MyHandle extends HttpHandle {
        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            LogUtils.i(result.json);
            // Each array item supplies id, content and createTime, with head and name taken from
            // its nested user object. A missing key throws, skipping the rest of this branch.
            if (mCommentTag.equals(result.tag)) {
                try {
                    JSONArray jsonArray = new JSONArray(result.json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CommentInfo mCommentInfo = new CommentInfo();
                        JSONObject item = jsonArray.getJSONObject(i);
                        JSONObject itemUser = jsonArray.getJSONObject(i).getJSONObject("user");
                        mCommentInfo.setId(item.getInt("id"));
                        mCommentInfo.setHead(itemUser.getString("head"));
                        mCommentInfo.setName(itemUser.getString("name"));
                        mCommentInfo.setContent(item.getString("content"));
                        mCommentInfo.setCreateTime(item.getString("createTime"));
                        mCommentInfos.add(mCommentInfo);
                    }
                    LogUtils.e(mCommentInfos.size() + "----------");
                    // Example: with 10 comments already held and a page of 10 arriving, the list
                    // grows to 20 and the slice from 10 to 20 is what the adapter receives.
                    if (jsonArray.length()>0) {
                        // addDatas appends: only this page's comments are handed over.
                        mAdapter.addDatas(new ArrayList<>(mCommentInfos.subList(mCommentInfos.size() - jsonArray.length(), mCommentInfos.size())));
                    }
                    if (mCommentInfos.size() > 0){
                        tvCommentTitle.setVisibility(View.VISIBLE);
                    }else{
                        tvCommentTitle.setVisibility(View.INVISIBLE);
                    }
                    // A parse failure jumps to the catch and skips this step, so page stays the
                    // same and the next bottom scroll asks for the same page again.
                    if (jsonArray.length() > 0) {
                        mAdapter.notifyDataSetChanged();
                        page++;
                    } else if (jsonArray.length() == 0) {
                        needRequest = false;
                    }
                } catch (JSONException e) {
                }
            }
            // The post reply carries code "0" and the saved comment under data. It is appended to
            // the end of mCommentInfos and reaches the adapter as a one-element slice. Any other
            // code shows the server's msg text instead.
            if (tag.equals(result.tag)) {
                try {
                    JSONObject object = new JSONObject(result.json);
                    if (object.getString("code").equals("0")) {
                        JSONObject data = object.getJSONObject("data");
                        int id = data.getInt("id");
                        String content = data.getString("content");
                        String createTime = data.getString("createTime");
                        JSONObject user = data.getJSONObject("user");
                        String name = user.getString("name");
                        String head = user.getString("head");

                        CommentInfo commentInfo = new CommentInfo();

                        commentInfo.setId(id);
                        commentInfo.setContent(content);
                        commentInfo.setCreateTime(createTime);
                        commentInfo.setHead(head);
                        commentInfo.setName(name);

                        mCommentInfos.add(commentInfo);
                            mAdapter.addDatas(new ArrayList<>(mCommentInfos.subList(mCommentInfos.size() - 1, mCommentInfos.size())));
                        mRecycleView.setAdapter(mAdapter);
                        Toast.makeText(AskDetailActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
                        // The input is cleared only on success, so text the server rejected stays
                        // in the box for another try.
                        et_comment.setText("");
                    } else {
                        Utils.showToast(AskDetailActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Handles the pay order. The payParams string is nested two levels down, in data and
            // then payParams, and is passed on unparsed.
            if (result.tag.equals(mPayTag)) {
                String json = result.json;
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.getInt("code");
                    if (code == 0) {
                        // data is read as text and parsed again. org.json's getString returns the
                        // text form of a nested object, so this works whether the server sends an
                        // object or a JSON-encoded string.
                        json = object.getString("data");
                        LogUtils.d(json);
                        object = new JSONObject(json);
                        json = object.getString("payParams");

                        // 把支付参数交给支付界面，结果在 onActivityResult 中处理
                        Intent intent = new Intent();
                        String packageName = getPackageName();
                        // The target component is built from the app's own package name, so the
                        // payment screen is an activity in this app under its wxapi subpackage.
                        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                        intent.setComponent(componentName);
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", json);
                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);

                    } else {
                        Utils.showToast(AskDetailActivity.this, "请求异常");
                    }
                } catch (JSONException e) {
                    Utils.showToast(AskDetailActivity.this, e.toString());
                }
            }
        }
    }

    @Override
    public void initView() {
        mRecycleView = (RecyclerView) findViewById(R.id.mRecycleView);
        lin_comment = (RelativeLayout) findViewById(R.id.lin_comment);
        btn_send = (Button) findViewById(R.id.btn_send);
        mAdapter = new TestAdapter(this);
        et_comment = (EditText) findViewById(R.id.et_comment);
        view = View.inflate(this, R.layout.headview_question_detail, null);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        titleView = (HeaderWidget) findViewById(R.id.titleView);
        lin_show_pic = (LinearLayout) view.findViewById(R.id.lin_show_pic);
        rv_questioner_head = (RoundedImageView) view.findViewById(R.id.rv_questioner_head);
        rv_answerer_head = (RoundedImageView) view.findViewById(R.id.rv_answerer_head);
        tv_questionDetail = (TextView) view.findViewById(R.id.tv_questionDetail);
        tv_answerPrice = (TextView) view.findViewById(R.id.tv_answerPrice);
        tv_answerDate = (TextView) view.findViewById(R.id.tv_answerDate);
        tvCommentTitle = (TextView) view.findViewById(R.id.tvCommentTitle);
        tv_watchCount = (TextView) view.findViewById(R.id.tv_watchCount);
        tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);
        tv_btn = (TextView) view.findViewById(R.id.tv_btn);
        mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        indicator = (ViewPagerIndicatorView) view.findViewById(R.id.indicator);
        mAdapter.setHeaderView(view);
        mCommentInfos = new ArrayList<>();

//        分享功能
        titleView.setIconRight(R.mipmap.white_share1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the question text is empty, the share dialog gets a fixed phrase instead.
                // The id and courierId are passed either way.
                if (!KdUtils.isEmpty(answerInfo.questionContent)) {
                    ShareDialog shareDialog = new ShareDialog(AskDetailActivity.this,
                            answerInfo.questionContent, answerInfo.id, String.valueOf(answerInfo.courierId),
                            3);
                    shareDialog.show();
                } else {
                    ShareDialog shareDialog = new ShareDialog(AskDetailActivity.this,
                            "帮我忙，帮我送", answerInfo.id, String.valueOf(answerInfo.courierId), 3);
                    shareDialog.show();
                }
            }
        });

    }

    @Override
    public void initObserver() {
        btn_send.setOnClickListener(this);
//          视频和图片使用不同的背景，点击分别进入播放或看图界面
        if (tv_btn != null) {
            // answerInfo is read here without a null check, so the intent must carry the
            // answerInfo extra.
            if (!answerInfo.file.contains("http")) {
                tv_btn.setBackgroundResource(R.mipmap.ic_image_background);
            } else {
                tv_btn.setBackgroundResource(R.mipmap.ic_tv_background);
            }

            tv_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("answerInfo", answerInfo);
                    if (answerInfo.file.contains("http")) {
                        intent.setClass(AskDetailActivity.this, PlayActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(AskDetailActivity.this, PlayImageActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
//滑动到底部自动加载刷新
        mRecycleView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                getComment(needRequest);
            }
        });
    }


    @Override
    public void initIntent() {
        // Null when the extra is missing. loadData checks for that, but initObserver and the share
        // handler read its fields directly.
        answerInfo = ((AnswerInfo) getIntent().getSerializableExtra("answerInfo"));
        flag = getIntent().getIntExtra("flag", -1);

    }

    @Override
    public void initData() {
        // The first comment page is requested before the header is filled. The adapter is attached
        // last, after loadData has set up the header widgets.
        getComment(needRequest);
        loadData();
        mRecycleView.setAdapter(mAdapter);
    }

    @Override
    public void saveData() {
    }

    private void loadData() {
        if (answerInfo != null) {
            tv_questionDetail.setText(answerInfo.questionContent);
            tv_answerPrice.setText("￥ " + answerInfo.price);
            tv_answerDate.setText(answerInfo.qTime);
            // The later file check overwrites tv_video_time either way. Example: an answer of type
            // 1 whose file has no "http" ends with empty text.
            if (answerInfo.type == 1){
                tv_video_time.setText(answerInfo.timeLength + " '");
            }else {
                tv_video_time.setText("");
            }
            if (answerInfo.file.contains("http")) {
                tv_video_time.setText(answerInfo.timeLength + " '");
                tv_btn.setBackgroundResource(R.mipmap.ic_tv_background);
            } else {
                tv_video_time.setText("");
                tv_btn.setBackgroundResource(R.mipmap.ic_image_background);
            }
            // The image pager and its indicator are set up only when hasImage is true; otherwise
            // lin_show_pic keeps whatever visibility the layout gives it.
            if (answerInfo.hasImage){
                lin_show_pic.setVisibility(View.VISIBLE);
                pictureAdapter = new PictureAdapter(this, answerInfo.questionImageList);
                mViewPager.setAdapter(pictureAdapter);
                indicator.setIndicatorMode(ViewPagerIndicatorView.Mode.INSIDE);
                indicator.setUpViewPager(mViewPager);
            }
            tv_watchCount.setText(answerInfo.peepNum + "人偷看");
            // The questioner avatar comes from the logged-in user in Global.user, not from
            // answerInfo.
            ImageLoaderUtils.displayImage(Global.user.avatar, rv_questioner_head);
            ImageLoaderUtils.displayImage(answerInfo.answererHead, rv_answerer_head);
            // With flag equal to REFRESH_CODE, the comment bar is shown only when isPeep equals
            // 20. Otherwise it is hidden and tv_btn turns into a pay button. A view keeps only one
            // click listener, so this one and the viewer listener from initObserver replace each
            // other, and whichever is set last is active.
            if (flag == REFRESH_CODE){
                if (answerInfo.isPeep==20){
                    lin_comment.setVisibility(View.VISIBLE);
                }else{
                    lin_comment.setVisibility(View.GONE);
                    tv_btn.setText("两元偷看");
                    tv_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The two dialog callbacks differ only in the payment method code they
                            // pass, "2" or "1"; the price sent is fixed in payMoney.
                            final String askId = "" + answerInfo.id;
                            PayDialog dialog = new PayDialog(AskDetailActivity.this) {
                                @Override
                                public void weiXinPay() {
                                    payMoney(askId, "2");
                                }

                                @Override
                                public void aliPay() {
                                    payMoney(askId, "1");
                                }
                            };
                            dialog.show();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Only an empty string is refused, both here and in sendComment. Whitespace-only
                // text is still sent.
                String content = et_comment.getText().toString();
                int length = content.length();
                if (length > 0) {
                    sendComment(content);
                } else {
                    Toast.makeText(this, "内容不能为空哦", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void getComment(boolean needRequest) {
        if (needRequest) {
            // The {id} placeholder in the comment URL is replaced with the answer id. The page
            // number and a page size of 10 are added to the login parameters.
            String url = Urls.askCommon.replace("{id}", answerInfo.id + "");
            Map<String, Object> map = KdUtils.getLoginParams();
            map.put("page", page + "");
            map.put("per-page", "10");
            LogUtils.i(url);
            mCommentTag = HttpRequest.getInstance().get(this, url, map, Obj.class, handle, false);
        }
    }

    private void sendComment(String content) {
        if (content.equals("")) {
            Toast.makeText(this, "内容不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("access-token", Global.user.accessToken);
            map.put("content", content);
            // The post URL is the base submitComment URL, then the answer id, then "/comment".
            String url = Urls.submitComment + answerInfo.id + "/comment";
            tag = HttpRequest.getInstance().post(this, url, map, HomeVideoListInfo.class, handle, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // data is read without a null check on the RESULT_OK path. The pay_result value
                // selects one of the branches below.
                String result = data.getExtras().getString("pay_result");
				/* 处理返回值
				 * "success" - payment succeed
				 * "cancel"  - user canceld
				 * "invalid" - payment plugin not installed
				 * 其他      - payment failed
				 */
                data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
                // On success the matching viewer is opened, ReFreshEvent(6) is posted on the
                // default EventBus, and this screen finishes, so returning from the viewer skips
                // it.
                if ("success".equals(result)) {
                    Utils.showToast(this, "已成功支付，具体结果以后台入库为准。");
                    Intent intent = new Intent();
                    intent.putExtra("answerInfo", answerInfo);
                    if (answerInfo.file.contains("http")){
                        intent.setClass(AskDetailActivity.this,PlayActivity.class);
                        startActivity(intent);
                    }else{
                        intent.setClass(AskDetailActivity.this,PlayImageActivity.class);
                        startActivity(intent);
                    }
                    EventBus.getDefault().post(new ReFreshEvent(REFRESH_CODE));
                    finish();
                } else if ("invalid".equals(result)) {
                    Utils.showToast(this, "你没有安装微信！");
                } else if ("cancel".equals(result)) {
                    Utils.showToast(this, "用户取消了支付！");
                } else {
                    Utils.showToast(this, result + "支付失败！错误信息：" + extraMsg);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Utils.showToast(this, "用户取消了支付！");
            }
        }
    }

    /**
     * tenantryId is the payment method code from the pay dialog and is sent as paymentId. The tag
     * that comes back is what routes the reply into the pay branch of MyHandle.
     */
    private void payMoney(String askId, String tenantryId) {
        String url = Urls.peep_pay;
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("access-token", Global.user.accessToken);
        p.put("askId", askId);
        p.put("price", "2");
        p.put("paymentId", tenantryId);
        LogUtils.d(url);
        mPayTag = HttpRequest.getInstance().post(this, url, p, Obj.class, handle,
                false);
    }

}
