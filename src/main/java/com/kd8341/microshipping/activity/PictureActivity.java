/*
 * Shows one posted picture set: a swipeable image pager sits in the header of a comment list, with
 * actions to collect, follow, share, comment, ask a voice question and open a question page.
 * initIntent reads the post from the launching bundle. initView builds the header from that post,
 * so initIntent must run before it. initData fills the header and sends the check-operate request
 * and the first comment-page request. All requests share one MyHandle, which identifies each
 * response by comparing result.tag with the tag string saved when that request was sent. Pager
 * height is screen width times a height ratio, and per-page ratios arrive as ReFreshEvent posts
 * over EventBus.
 */
package com.kd8341.microshipping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kd8341.microshipping.PaoNanApplication;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.adapter.PictureAdapter;
import com.kd8341.microshipping.adapter.TestAdapter;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.dialog.ShareDialog;
import com.kd8341.microshipping.eventbus.ReFreshEvent;
import com.kd8341.microshipping.model.CommentInfo;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.model.VideoState;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.CustomProgress;
import com.kd8341.microshipping.widget.HeaderWidget;
import com.kd8341.microshipping.widget.OnRcvScrollListener;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功 能：查看图集
 */
public class PictureActivity extends BasicActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private RecyclerView mRecyclerView;
    private EditText et_comment;
    private ViewPager mViewPager;
    private PictureAdapter pictureAdapter;
    /**
     * Same list object as the post's images, with the cover image added at index 0, so page 0 of
     * the pager is the cover and the post's own images list grows too.
     */
    private ArrayList<String> datas;
    /**
     * Height-to-width ratio from the launching bundle, used only for the first pager resize in
     * onEvent.
     */
    private float proportion;

    private TestAdapter mAdapter;
    private List<CommentInfo> mCommentInfos;
    private HomeVideoListInfo mVideoInfo;

    private int mVideoId;
    /**
     * Each request tag starts as "" so that MyHandle's equals(result.tag) calls work before that
     * kind of request has been sent, and each then holds the tag of the latest request of its
     * kind.
     */
    private String mCommentTag = "";
    /**
     * Next comment page to ask for; it starts at 1 and rises by one after each non-empty page.
     */
    private int mCommentPage = 1;
    /**
     * Set to false once a comment page comes back empty, after which bottom scrolling no longer
     * loads pages.
     */
    private boolean mMoreComments = true;
    private String mCheckTag = "";
    private String mConcernTag = "";
    private String mCollectTag = "";
    private String mSendTag = "";
    private Button btn_send;
    private TextView btn_sendPrivate;
    private RelativeLayout relayout_share;
    private RelativeLayout rel_collection;
    private TextView tv_isCollect;
    private TextView tv_play_count;
    private TextView tv_attention_count;
    private TextView tv_isAttention;
    private TextView tv_pub_date;
    private HeaderWidget headerWidget;
    private TextView tv_collection_count;
    /**
     * Single handler for every request this screen sends; responses are told apart only by their
     * tags.
     */
    private HttpHandle mHandle = new MyHandle();
    /**
     * Parsed from the post's collect string in initIntent; if parsing fails it stays 0.
     */
    private int mCollectCount;
    /**
     * Starts at 0 and is changed only by follow and unfollow responses in MyHandle.
     */
    private int mConcernCount;
    private TextView btn_videoAnswer;
    private ReFreshEvent mFreshEvent = null;
    /**
     * Maps a pager position to its height-to-width ratio; onEvent keeps only the first ratio
     * reported for each position.
     */
    private HashMap<Integer, Float> mHashMap;
    private ArrayList<Float> floatArrayList;
    /**
     * ReFreshEvent index value that marks an event as a page-height report.
     */
    private final int CHANGE_HEIGHT = 1;
    private TextView tvSummary;
    /**
     * Makes onEvent apply the bundle's proportion to the pager only on the first height event.
     */
    private boolean isFirst = true;

    public PictureActivity() {
        mLayoutResID = R.layout.activity_picture;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void initView() {
        // Registering here lets onEvent get ReFreshEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecycleView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        btn_send = (Button) findViewById(R.id.btn_send);
        et_comment = (EditText) findViewById(R.id.et_comment);


            /* 头部 */

        //add header
        View headView = LayoutInflater.from(this).inflate(R.layout.item_picture_headview, null);
        mViewPager = (ViewPager) headView.findViewById(R.id.viewPager);
        headerWidget = (HeaderWidget) headView.findViewById(R.id.title_view);
        btn_videoAnswer = (TextView) headView.findViewById(R.id.btn_video_answer);
        tvSummary = (TextView) headView.findViewById(R.id.tvSummary);
        // Each time the list reaches its bottom, the next comment page is requested until an empty
        // page clears mMoreComments.
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // 加载下一页评论
                if (mMoreComments) {
                    getComment();
                }
            }
        });
        // A null, empty or literal "null" nickname falls back to the default title.
        if (mVideoInfo.nickName != null) {
        if (!mVideoInfo.nickName.equals("") && !mVideoInfo.nickName.equals("null")) {
            headerWidget.setTitle(mVideoInfo.nickName);
        } else {
            headerWidget.setTitle("大拿服务者");
        }
        }else {
            headerWidget.setTitle("大拿服务者");
        }
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_sendPrivate = (TextView) headView.findViewById(R.id.btn_send_private);

        headerWidget.setRoundedImageViewVisibility(true);
        headerWidget.setRoundedImageView(mVideoInfo.getHead());
        // Tapping the avatar opens the poster's profile and passes the whole post under
        // "VideoInfo".
        headerWidget.roundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoInfo != null) {
                    Intent intent = new Intent();
                    intent.setClass(PictureActivity.this, PersonalInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("VideoInfo", mVideoInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // All these views belong to the inflated header, so they must be looked up on headView,
        // not on the activity layout.
        tv_isCollect = (TextView) headView.findViewById(R.id.tv_collect);
        tv_play_count = (TextView) headView.findViewById(R.id.tv_play_count);
        tv_collection_count = (TextView) headView.findViewById(R.id.tv_collection_count);
        rel_collection = (RelativeLayout) headView.findViewById(R.id.rel_collections);
        tv_attention_count = (TextView) headView.findViewById(R.id.tv_attention_count);
        tv_isAttention = (TextView) headView.findViewById(R.id.tv_attention);
        tv_pub_date = (TextView) headView.findViewById(R.id.tv_pub_date);
        relayout_share = (RelativeLayout) headView.findViewById(R.id.relayout_share);
        // The follow row is wired here, unlike the buttons wired in initObserver; its clicks reach
        // the onClick case for rel_attention.
        headView.findViewById(R.id.rel_attention).setOnClickListener(this);

        if (mVideoInfo.getImgHeight().equals("null")) {

        }

        // The header view rides inside the comment adapter, which initData attaches to the
        // RecyclerView.
        mAdapter = new TestAdapter(this);
        mAdapter.setHeaderView(headView);
    }

    @Override
    public void initObserver() {

        // Every listener here is this activity, so all clicks go through the single onClick
        // switch.
        rel_collection.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        relayout_share.setOnClickListener(this);
        btn_videoAnswer.setOnClickListener(this);
        btn_sendPrivate.setOnClickListener(this);
    }

    @Override
    public void initIntent() {
        // Needs a Bundle extra named "bundle" that holds the post under "info" and a float under
        // "proportion"; a missing bundle throws here.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        mVideoInfo = (HomeVideoListInfo) bundle.get("info");
        // courierId becomes the poster's user id as text; the follow URL and the share dialog both
        // use it.
        mVideoInfo.courierId = mVideoInfo.getUserId() + "";
        mVideoId = mVideoInfo.getId();
        proportion = bundle.getFloat("proportion");
        datas = mVideoInfo.images;
        datas.add(0, mVideoInfo.fileImg);
        // A non-numeric collect string leaves mCollectCount at 0, and the error is logged.
        try {
            mCollectCount = Integer.parseInt(mVideoInfo.getCollect());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void initData() {
        if (mVideoInfo != null) {
            try {
                // Created here, so a height event that comes in before initData hits a null map,
                // and onEvent logs the resulting exception.
                mHashMap = new HashMap<>();
                floatArrayList = new ArrayList<>();
                mRecyclerView.setAdapter(mAdapter);
                tv_collection_count.setText(mVideoInfo.getCollect());
                tv_play_count.setText(mVideoInfo.getPlayTimes() + "次");
                tv_pub_date.setText(mVideoInfo.getCreateTime());
                // Content wins when it is non-null, not "null" and not empty; otherwise the
                // summary is shown unless it is empty or "null"; otherwise nothing. For example,
                // content "null" with summary "abc" shows "abc".
                if (mVideoInfo.content != null && !mVideoInfo.content.equals("null") && !mVideoInfo.content.equals("")) {
                    if (!mVideoInfo.content.equals("null")) {
                        tvSummary.setText(mVideoInfo.content);
                    } else {
                        tvSummary.setText("");
                    }
                } else if (!TextUtils.isEmpty(mVideoInfo.getSummary())) {
                    if (!mVideoInfo.getSummary().equals("null")) {
                        tvSummary.setText(mVideoInfo.getSummary());
                    } else {
                        tvSummary.setText("");
                    }
                } else {
                    tvSummary.setText("");
                }

                if (datas != null) {
                    pictureAdapter = new PictureAdapter(this, datas);
                    mViewPager.setAdapter(pictureAdapter);
                    mViewPager.addOnPageChangeListener(this);
                    ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
                    // The starting height uses the post's own proportion field, not the bundle
                    // value; a ratio of 0.75 on a 1080-pixel-wide screen gives 810 pixels.
                    layoutParams.height = (int) (mVideoInfo.proportion * PaoNanApplication.screen_width);
                    mViewPager.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
            // The check-operate response sets the collect and follow labels; the comment response
            // fills the first page.
            checkOperate();
            getComment();
        }
    }

    @Override
    public void saveData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // The text is URL-encoded as UTF-8 before sending; if encoding throws, the encoded
                // value stays "" and sendComment rejects it with its own toast.
                String content = et_comment.getText().toString();
                String strUTF8 = "";
                try {
                    strUTF8 = URLEncoder.encode(content, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                if (content.length() <= 0) {
                    Toast.makeText(this, "内容不能为空哦", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendComment(strUTF8);
                break;
            case R.id.rel_attention:
                // After the follow toggle, a fresh check-operate request is also sent, and its
                // response rewrites both labels from server state.
                videoConcern();
                checkOperate();
                break;
            case R.id.rel_collections:
                videoCollect();
                break;
            case R.id.relayout_share:
                // The share text is the post's summary, or a fixed default when the summary is
                // empty.
                if (!KdUtils.isEmpty(mVideoInfo.summary)) {
                    ShareDialog shareDialog = new ShareDialog(this, mVideoInfo.summary, mVideoId, mVideoInfo.courierId, 3);
                    shareDialog.show();
                } else {
                    ShareDialog shareDialog = new ShareDialog(this, "帮我忙，帮我送", mVideoId, mVideoInfo.courierId, 3);
                    shareDialog.show();
                }
                break;
            case R.id.btn_send_private:
                //语音提问
                Bundle privateBundle = new Bundle();
                // The voice question screen gets privateTag 1 and the poster's user id as
                // courierId.
                mVideoInfo.courierId = mVideoInfo.getUserId() + "";
                String courierId = mVideoInfo.getUserId() + "";
                privateBundle.putInt("privateTag", 1);
                privateBundle.putString("courierId", courierId);
                openActivity(AudioActivity.class, privateBundle);
                break;
            case R.id.btn_video_answer:
                Intent intent = new Intent();
                intent.setClass(this, QuestionActivity.class);
                Bundle bundle = new Bundle();
                // The question screen receives the whole post under "mVideoInfo", with courierId
                // refreshed from the user id first.
                mVideoInfo.courierId = mVideoInfo.getUserId() + "";
                bundle.putSerializable("mVideoInfo", mVideoInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A page with no recorded ratio gets a fixed 600-pixel height; otherwise height is screen
        // width times that page's ratio, so a ratio of 1.5 on a 720-pixel screen gives 1080.
        ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
        layoutParams.height = 600;
        if (!mHashMap.isEmpty()) {
            Iterator iter = mHashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                int key = (int) entry.getKey();
                if (key == position) {
                    float value = (float) entry.getValue();
                    layoutParams.height = (int) (PaoNanApplication.screen_width * value);

                }
            }
        }
        mViewPager.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 获取评论列表信息
     */
    private void getComment() {
        // Asks for ten comments per page for the page number in mCommentPage; the progress shown
        // here is hidden by MyHandle on either a finished request or no response.
        Map<String, Object> map = new HashMap<>();
        map.put("access-token", Global.user.accessToken);
        // Later pages are asked for by the bottom-scroll listener in initView.
        map.put("page", String.valueOf(mCommentPage));
        map.put("per-page", "10");
        CustomProgress.getInstance().showProgress(this);
        mCommentTag = HttpRequest.getInstance().get(this, Urls.COMMENT_LIST + mVideoId + "/comments", map, CommentInfo.class, mHandle, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 验证使用者是否已收藏、关注
     */
    private void checkOperate() {
        // The response carries collect and concern flags, where "1" means the user has already
        // collected or followed.
        Map<String, Object> map = new HashMap<>();
        map.put("access-token", Global.user.accessToken);
        mCheckTag = HttpRequest.getInstance().get(this, Urls.CHECK_OPERATE + mVideoId + "/check-operate", map, HomeVideoListInfo.class, mHandle, false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 关注
     */
    private void videoConcern() {
        Map<String, Object> map = new HashMap<>();
        map.put("access-token", Global.user.accessToken);
        // Follows the poster: the path takes the poster's user id, as in MyConcernActivity.
        String url = Urls.HOME_VIDEO_INFO + mVideoInfo.courierId + "/dn-concern";
        mConcernTag = HttpRequest.getInstance().get(this, url, map, VideoState.class, mHandle, false);
    }

    /**
     * 收藏视频
     */
    private void videoCollect() {
        Map<String, Object> map = new HashMap<>();
        map.put("access-token", Global.user.accessToken);
        // Collecting toggles on the server: the response data "1" means now collected and "-1"
        // means removed.
        String url = Urls.HOME_VIDEO_INFO + mVideoId + "/collect";
        mCollectTag = HttpRequest.getInstance().get(this, url, map, VideoState.class, mHandle, false);
    }

    /**
     * 发送评论
     */
    private void sendComment(String content) {
        // The content arrives already URL-encoded, so the empty check sees the encoded text.
        if (content.equals("")) {
            Toast.makeText(this, "内容不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("access-token", Global.user.accessToken);
        map.put("content", content);
        String url = Urls.HOME_VIDEO_INFO + mVideoId + "/comment";
        // The comment is sent as a POST; MyHandle reads the raw JSON for the new comment.
        mSendTag = HttpRequest.getInstance().post(this, url, map, HomeVideoListInfo.class, mHandle, false);
    }

    /**
     * Responses are routed by tag; each response is tested against all five tags, and the comment
     * and send branches read result.json, while the other three read result.data.
     */
    class MyHandle extends HttpHandle {

        @Override
        public void onNoResponse(Result result) {
            // A request with no response only hides the progress; no state such as the comment
            // page number changes.
            super.onNoResponse(result);
            CustomProgress.getInstance().hideProgress();
        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            // The list is rebuilt on every response, so after a send response it holds only the
            // newly posted comment.
            mCommentInfos = new ArrayList<>();
            CustomProgress.getInstance().hideProgress();
            // 获取评论列表
            if (mCommentTag.equals(result.tag)) {
                try {
                    // Each comment needs id, content, createTime and a user object with head and
                    // name; a missing key throws, nothing from that page is added and the page
                    // number does not move.
                    JSONArray jsonArray = new JSONArray(result.json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CommentInfo commentInfo = new CommentInfo();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        JSONObject object = jsonArray.getJSONObject(i).getJSONObject("user");
                        commentInfo.setId(jsonObject.getInt("id"));
                        commentInfo.setHead(object.getString("head"));
                        commentInfo.setName(object.getString("name"));
                        commentInfo.setContent(jsonObject.getString("content"));
                        commentInfo.setCreateTime(jsonObject.getString("createTime"));
                        mCommentInfos.add(commentInfo);
                    }
                    mAdapter.addDatas((ArrayList<CommentInfo>) mCommentInfos);
                    mAdapter.notifyDataSetChanged();
                    // For example, pages 1 and 2 with ten items each move the page number to 3,
                    // and an empty page 3 stops further loading.
                    if (jsonArray.length() > 0) {
                        mCommentPage++;
                    } else {
                        mMoreComments = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                }
            }
            // 验证使用者是否已收藏、关注此视频
            if (mCheckTag.equals(result.tag)) {
                HomeVideoListInfo info = (HomeVideoListInfo) result.data;
                // Each label flips on whether the flag equals "1"; any other value shows the plain
                // action.
                if (info.getCollect().equals("1")) {
                    tv_isCollect.setText("取消收藏");
                } else {
                    tv_isCollect.setText("收藏");
                }
                if (info.getConcern().equals("1")) {
                    tv_isAttention.setText("取消关注");
                } else {
                    tv_isAttention.setText("关注");
                }
            }
            //收藏视频
            if (mCollectTag.equals(result.tag)) {
                VideoState collectState = (VideoState) result.data;
                // Only code "0" changes anything; data "-1" lowers the count, never below zero,
                // and "1" raises it by one. For example, a count of 0 with "-1" stays 0.
                if (collectState.getCode().equals("0")) {
                    if (collectState.getData().equals("-1")) {
                        tv_isCollect.setText("收藏");
                        if (mCollectCount > 0) {
                            mCollectCount = mCollectCount - 1;
                        }
                        tv_collection_count.setText(mCollectCount + "");
                    } else if (collectState.getData().equals("1")) {
                        tv_isCollect.setText("取消收藏");
                        mCollectCount = mCollectCount + 1;
                        tv_collection_count.setText(mCollectCount + "");
                    }
                }
            }
            //添加关注
            if (mConcernTag.equals(result.tag)) {
                // Mirrors the collect branch, using the follow label and count.
                VideoState concernState = (VideoState) result.data;
                if (concernState.getCode().equals("0")) {
                    if (concernState.getData().equals("-1")) {
                        tv_isAttention.setText("关注");
                        // As with the collect count, the follow count never goes below zero.
                        if (mConcernCount > 0) {
                            mConcernCount = mConcernCount - 1;
                        }
                        tv_attention_count.setText(mConcernCount + "");
                    } else if (concernState.getData().equals("1")) {
                        tv_isAttention.setText("取消关注");
                        mConcernCount = mConcernCount + 1;
                        tv_attention_count.setText(mConcernCount + "");
                    }
                }
            }

            if (mSendTag.equals(result.tag)) {
                try {
                    JSONObject object = new JSONObject(result.json);
                    // On code "0" the new comment is built from data and its user, handed to the
                    // adapter, and the input is cleared; any other code shows the server's msg.
                    if (object.getString("code").equals("0")) {
                        JSONObject data = object.getJSONObject("data");
                        int id = data.getInt("id");
                        String content = data.getString("content");
                        String createTime = data.getString("createTime");
                        JSONObject user = data.getJSONObject("user");
                        String name = user.getString("name");
                        String head = user.getString("head");
                        CommentInfo comment = new CommentInfo();
                        comment.setId(id);
                        comment.setContent(content);
                        comment.setCreateTime(createTime);
                        comment.setHead(head);
                        comment.setName(name);
                        mCommentInfos.add(0, comment);
                        LogUtils.i(comment.getContent() + "<-----------");
                        mAdapter.addDatas((ArrayList<CommentInfo>) mCommentInfos);
                        Toast.makeText(PictureActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
                        et_comment.setText("");
                    } else {
                        Toast.makeText(PictureActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 接收事件
     *
     * @param event
     */
    public void onEvent(ReFreshEvent event) {
        // EventBus calls this method for each ReFreshEvent posted while the activity is
        // registered, between initView and onDestroy.
        try {
            if (event.getIndex() == CHANGE_HEIGHT) {
                mFreshEvent = event;
                // If a position reports more than once, the first ratio stays; later ones are
                // ignored.
                if (!mHashMap.containsKey(event.getPosition())) {
                    mHashMap.put(event.getPosition(), event.getBili());
                    LogUtils.i(" 执行 mHashMap.put()");
                }
                LogUtils.e("mHashMap长度：" + mHashMap.size());
                // Only the first height event resizes the pager, using the bundle proportion;
                // later pages are sized in onPageSelected.
                if (isFirst) {
                    ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
                    float realHeight = PaoNanApplication.screen_width * proportion;
                    layoutParams.height = (int) realHeight;
                    mViewPager.setLayoutParams(layoutParams);
                    isFirst = false;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
