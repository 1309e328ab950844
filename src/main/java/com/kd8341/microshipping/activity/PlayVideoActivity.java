/*
 * Shows one short video with its uploader header, counters and a comment list, and lets the user
 * comment, follow, collect, share, chat privately or ask a question. The video info and a size
 * ratio arrive in the launching intent's bundle. initIntent stores them, initView builds a header
 * view sized from them and hands it to TestAdapter, and initData starts playback and, when a
 * network connection exists, sends the state check and comment list requests. Each request returns
 * a tag kept in a field, and the shared MyHandle callback compares the result's tag with those
 * fields to decide which part of the UI to update. Follow and collect counts are kept locally and
 * adjusted by each toggle response.
 */
package com.kd8341.microshipping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kd8341.microshipping.PaoNanApplication;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.adapter.TestAdapter;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.dialog.ShareDialog;
import com.kd8341.microshipping.model.CommentInfo;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.model.VideoState;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.videoplayer.KdVideoPlayerController;
import com.kd8341.microshipping.widget.CustomProgress;
import com.kd8341.microshipping.widget.HeaderWidget;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：PlayVideoActivity
 * 短视频页面
 */
public class PlayVideoActivity extends BasicActivity implements View.OnClickListener {

    private ImageView iv_test;
    private RelativeLayout relayout_share;

    /**
     * Tags returned by HttpRequest for the latest request of each kind, which MyHandle matches
     * against result.tag. They start non-null, so the equals checks never throw before a request
     * has been made.
     */
    private String mCommentTag = "";
    private String mCheckTag = "";
    private String mConcernTag = "";
    private String mCollectTag = "";
    private String mSendTag = "";


    /**
     * Rebuilt as a new list on every response in MyHandle.onRequestFinish.
     */
    private List<CommentInfo> mCommentInfos;
    private HomeVideoListInfo mVideoInfo;
    private RecyclerView mRecyclerView;
    private TestAdapter mAdapter;
    private Button btn_send;
    private TextView btn_videoAnswer;
    private TextView tv_isCollect, tv_isAttention, tv_play_count, tv_collection_count, tv_attention_count;
    private RelativeLayout rel_collection;
    private TextView tv_pub_date;
    private EditText et_comment;
    private TextView btn_sendPrivate;
    /**
     * Height-to-width ratio of the video, read from the intent. View heights are the screen width
     * times this value.
     */
    private float proportion;
    /**
     * Local counters shown beside collect and follow. Each toggle response moves them by one; they
     * are not fetched again.
     */
    private int mCollectCount, mConcernCount;
    private HeaderWidget headerWidget;
    private RelativeLayout relativeLayout;
    private NiceVideoPlayer mNiceVideoPlayer;
    private TextView tvSummary;
    private int mVideoId;
    /**
     * Single callback shared by every request this activity sends.
     */
    private HttpHandle mHandle = new MyHandle();


    public PlayVideoActivity() {
        mLayoutResID = R.layout.activity_play;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reads mVideoInfo and proportion, so initIntent must have run first. Every view found in
     * head_view_layout becomes the list header, so those views live inside the adapter rather than
     * the activity layout.
     */
    @Override
    public void initView() {
        mRecyclerView = (RecyclerView)findViewById(R.id.play_recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        btn_send = (Button)findViewById(R.id.btn_send);
        et_comment = (EditText)findViewById(R.id.et_comment);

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

        View headView = LayoutInflater.from(this).inflate(R.layout.head_view_layout, null);
        relativeLayout = (RelativeLayout)headView.findViewById(R.id.relativeLayout);
        mNiceVideoPlayer = (NiceVideoPlayer)headView.findViewById(R.id.nice_video_player);
        mNiceVideoPlayer.setPlayerType(111); // selects the player implementation
        headerWidget = (HeaderWidget)headView.findViewById(R.id.title_view);
        btn_videoAnswer = (TextView) headView.findViewById(R.id.btn_video_answer);
        tvSummary = (TextView) headView.findViewById(R.id.tvSummary);
        // Uses the default title when the nickname is null, empty or the literal text "null".
        if(null!=mVideoInfo.nickName){
            if(mVideoInfo.nickName.equals("")||mVideoInfo.nickName.equals("null")){
                headerWidget.setTitle("大拿服务者");
            }else{
                headerWidget.setTitle(mVideoInfo.nickName);
            }
        }else{
            headerWidget.setTitle("大拿服务者");
        }

        btn_sendPrivate = (TextView)headView.findViewById(R.id.btn_send_private);
        headerWidget.setRoundedImageViewVisibility(true);
        headerWidget.setRoundedImageView(mVideoInfo.getHead());
        // Tapping the avatar opens PersonalInfoActivity with the whole video info as a
        // serializable extra.
        headerWidget.roundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mVideoInfo!=null){
                    Intent intent = new Intent();
                    intent.setClass(PlayVideoActivity.this, PersonalInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("VideoInfo", mVideoInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        tv_isCollect = (TextView)headView.findViewById(R.id.tv_collect);
        tv_play_count = (TextView)headView.findViewById(R.id.tv_play_count);
        tv_collection_count = (TextView)headView.findViewById(R.id.tv_collection_count);
        rel_collection = (RelativeLayout)headView.findViewById(R.id.rel_collections);
        tv_attention_count = (TextView)headView.findViewById(R.id.tv_attention_count);
        tv_pub_date = (TextView)headView.findViewById(R.id.tv_pub_date);
        relayout_share = (RelativeLayout)headView.findViewById(R.id.relayout_share);
        headView.findViewById(R.id.rel_attention).setOnClickListener(this);
        tv_isAttention = (TextView)headView.findViewById(R.id.tv_attention);
        iv_test  = (ImageView)headView.findViewById(R.id.iv_test);
        ViewGroup.LayoutParams params = iv_test.getLayoutParams();

        // When the image height is the text "null", a fixed 640 px is used. Otherwise the height
        // is screen width times proportion, e.g. 1080 × 0.75 = 810 px.
        if(mVideoInfo.getImgHeight().equals("null")){
            params.height = 640;
        }else {
            float realHeight = PaoNanApplication.screen_width*proportion;
            LogUtils.e("真实高度:" + realHeight);
            params.height = (int)realHeight;
        }
        iv_test.setLayoutParams(params);


        // Whichever branch runs below, the height is then replaced by screen width × proportion,
        // e.g. 720 × 0.5625 = 405 px, and the width is set to the full screen width.
        ViewGroup.LayoutParams params1 = mNiceVideoPlayer.getLayoutParams();
        if(mVideoInfo.getImgHeight().equals("null")){
            params1.height = 640;
        }else {
            params1.height = Integer.parseInt(mVideoInfo.getImgHeight());
        }
        params1.width = PaoNanApplication.screen_width;
        params1.height = (int)(PaoNanApplication.screen_width*proportion);
        Log.i("params1","params1.height:"+params1.height);
        Log.i("params1","params1.width:"+params1.width);
        mNiceVideoPlayer.setLayoutParams(params1);

        ImageLoaderUtils.displayImage(mVideoInfo.getFileImg(), iv_test);

        // The adapter is not attached to the RecyclerView here. It is attached only when the
        // comment list response arrives.
        mAdapter = new TestAdapter(this);
        mAdapter.setHeaderView(headView);

    }

    @Override
    public void initObserver() {

        // rel_attention got its listener in initView. All of these clicks are routed to onClick.
        rel_collection.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        //分享
        relayout_share.setOnClickListener(this);
        btn_videoAnswer.setOnClickListener(this);
        btn_sendPrivate.setOnClickListener(this);



    }

    @Override
    public void initIntent() {

        // Expects an extra named "bundle" holding a HomeVideoListInfo under "info" and a float
        // under "proportion". A missing bundle or info throws here.
        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        mVideoInfo = (HomeVideoListInfo)bundle.get("info");
        // courierId is filled with the user id as text, and videoConcern later places it in its
        // URL.
        mVideoInfo.courierId = "" + mVideoInfo.getUserId();
        mVideoId = mVideoInfo.getId();
        proportion = bundle.getFloat("proportion");
        try {
            // Parses the collect count. Non-numeric text lands in the catch and leaves the count
            // at 0.
            if(!mVideoInfo.getCollect().equals("null") && !mVideoInfo.getCollect().equals("")) {
                mCollectCount = Integer.parseInt(mVideoInfo.getCollect());
            }else{
                tv_collection_count.setText("0");
            }
        }catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void initData() {

        if(mVideoInfo!=null){
            try {
                tv_collection_count.setText(mVideoInfo.getCollect());
                tv_play_count.setText(mVideoInfo.getPlayTimes() + "次");
                // The counters and date are shown exactly as the server sent them. The play count
                // gets the 次 suffix.
                tv_pub_date.setText(mVideoInfo.getCreateTime());

                /*
                * 判断简介数据是手动填写的，还是生成的*/

                if(mVideoInfo.content!=null&&!mVideoInfo.content.equals("null")&&!mVideoInfo.content.equals("")) {
                    // Runs only when content is present and is not the text "null".
                    // KdUtils.isEmpty still decides whether it is shown. The else branch falls
                    // back to getSummary.
                    if(KdUtils.isEmpty(mVideoInfo.content)){
                        tvSummary.setText("");
                    }else{
                        tvSummary.setText(mVideoInfo.content);
                    }
                }else{
                    if(KdUtils.isEmpty(mVideoInfo.getSummary())){
                        tvSummary.setText("");
                    }else {
                        tvSummary.setText(mVideoInfo.getSummary());
                    }
                }

                // The player gets the file URL and a controller that shows the cover image before
                // it starts.
                mNiceVideoPlayer.setUp(mVideoInfo.getFilePath(), null);

                KdVideoPlayerController controller = new KdVideoPlayerController(this);
                controller.setTitle("");
                controller.setImage(mVideoInfo.getFileImg());
                mNiceVideoPlayer.setController(controller);

                mNiceVideoPlayer.start();

            }catch (Exception e){
                LogUtils.e(e.toString());
            }
            // These lines run even if the setup above threw. The player container is then shown
            // and the cover image hidden.
            mNiceVideoPlayer.requestFocus();
            mNiceVideoPlayer.start();
            relativeLayout.setVisibility(View.VISIBLE);
            iv_test.setVisibility(View.GONE);
        }

        // Without a connection only a toast appears, and the follow/collect labels and the
        // comments are not loaded.
        if(!HttpUtils.checkConnection(this)){
            Toast.makeText(this,R.string.net_error,Toast.LENGTH_SHORT).show();
        }else{
            checkOperate();
            getComment();
        }
    }

    @Override

    public void saveData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The text is URL-encoded as UTF-8 before it is sent, e.g. "a b" becomes "a+b". The
            // length check uses the raw text. If encoding failed, strUTF8 stays empty and
            // sendComment shows its own empty-content toast.
            case R.id.btn_send:
                String content = et_comment.getText().toString();
                String strUTF8 = "";
                try {
                    strUTF8 = URLEncoder.encode(content, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
                if(content.length()>0){
                    sendComment(strUTF8);
                }else{
                    Toast.makeText(this,"内容不能为空哦",Toast.LENGTH_SHORT).show();
                }


                break;
            // Sends the follow toggle and then requests the follow/collect state again. Both
            // responses set the follow label, in whatever order MyHandle receives them.
            case R.id.rel_attention:
                // 关注
                videoConcern();
                checkOperate();
                break;
            case R.id.rel_collections:
                //收藏
                videoCollect();
                break;
            // Shares the summary as text, or a fixed default line when the summary is empty.
            case R.id.relayout_share:
                if(!KdUtils.isEmpty(mVideoInfo.summary)){
                    ShareDialog dialog = new ShareDialog(this, mVideoInfo.summary, mVideoId,
                            mVideoInfo.courierId,3);
                    dialog.show();
                }else{
                    ShareDialog dialog = new ShareDialog(this, "帮我忙，帮我送", mVideoId,
                            mVideoInfo.courierId,3);
                    dialog.show();
                }

                break;
            // Opens AudioActivity with privateTag set to 1 and the poster's user id as courierId.
            case R.id.btn_send_private:
                //跟快递员私聊页面
                Bundle bundle = new Bundle();
                mVideoInfo.courierId = ""+mVideoInfo.getUserId();
                String courierId ="" +  mVideoInfo.getUserId();
                bundle.putInt("privateTag", 1);
                bundle.putString("courierId", courierId);
                openActivity(AudioActivity.class, bundle);
                break;
            // Opens QuestionActivity with the video info, after filling courierId from the user
            // id.
            case R.id.btn_video_answer:
                Intent intent = new Intent();
                intent.setClass(PlayVideoActivity.this, QuestionActivity.class);
                Bundle bundle1 = new Bundle();
                mVideoInfo.courierId = ""+mVideoInfo.getUserId();
                bundle1.putSerializable("mVideoInfo", mVideoInfo);
                intent.putExtras(bundle1);
                startActivity(intent);

                break;


        }
    }

    /**
     * Handles every response this activity gets. Each branch runs only when result.tag equals the
     * tag stored for that request, so a result that matches no stored tag changes nothing.
     */
    class MyHandle extends HttpHandle {
        @Override
        public void onNoResponse(Result result) {
            super.onNoResponse(result);
            // Hides the progress dialog opened by getComment even when no response came back.
            CustomProgress.getInstance().hideProgress();

        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            // A new list is made for every response, so the send branch below gives addDatas a
            // list that holds only the new comment.
            mCommentInfos = new ArrayList<CommentInfo>();
            CustomProgress.getInstance().hideProgress();
            if (mCommentTag.equals(result.tag)) {
                //评论列表
                try {
                    // Each array item needs id, content, createTime and a user object with head
                    // and name. A missing key throws a JSONException, which ends parsing and skips
                    // addDatas for the whole response.
                    JSONArray jsonArray = new JSONArray(result.json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CommentInfo info = new CommentInfo();
                        JSONObject object = jsonArray.getJSONObject(i);
                        JSONObject userObject = jsonArray.getJSONObject(i).getJSONObject("user");
                        info.setId(object.getInt("id"));
                        info.setHead(userObject.getString("head"));
                        info.setName(userObject.getString("name"));
                        info.setContent(object.getString("content"));
                        info.setCreateTime(object.getString("createTime"));
                        // Inserting at index 0 reverses the server's order: items A, B, C end up
                        // as C, B, A.
                        mCommentInfos.add(0,info);
                        LogUtils.i("----------->"+info.getName());

                    }
                    mAdapter.addDatas((ArrayList<CommentInfo>) mCommentInfos);
                    // From this point the RecyclerView has the adapter, and with it the header
                    // view.
                    mRecyclerView.setAdapter(mAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());

                }
            }

            if (mCheckTag.equals(result.tag)) {
                //检查操作（关注+收藏）
                HomeVideoListInfo info = (HomeVideoListInfo)result.data;
                if(info.getCollect().equals("1")){
                    tv_isCollect.setText("取消收藏");
                }else{
                    tv_isCollect.setText("收藏");
                }
                if(info.getConcern().equals("1")){
                    tv_isAttention.setText("取消关注");
                }else{
                    tv_isAttention.setText("关注");
                }



            }

            // Code "0" means success. Data "-1" means the collect was removed and "1" means it was
            // added, and the local count moves by one to match, e.g. 5 becomes 6.
            if (mCollectTag.equals(result.tag)) {

                VideoState state = (VideoState) result.data;
                if (state.getCode().equals("0")) {
                    if(state.getData().equals("-1")) {
                        tv_isCollect.setText("收藏");
                        mCollectCount = mCollectCount - 1;
                        tv_collection_count.setText(mCollectCount + "");
                    }else if(state.getData().equals("1")){
                        tv_isCollect.setText("取消收藏");
                        mCollectCount = mCollectCount + 1;
                        tv_collection_count.setText(mCollectCount + "");
                    }
                }
            }


            // Uses the same toggle reply as collect, but the follow count is never decremented
            // below zero.
            if (mConcernTag.equals(result.tag)) {
               //关注数返回是否成功
                VideoState state = (VideoState) result.data;
                if (state.getCode().equals("0")) {
                    if(state.getData().equals("-1")) {
                        tv_isAttention.setText("关注");
                        if(mConcernCount > 0) {
                            mConcernCount = mConcernCount-1;
                        }
                        tv_attention_count.setText(mConcernCount+"");
                    }else if(state.getData().equals("1")){
                        tv_isAttention.setText("取消关注");
                        mConcernCount = mConcernCount+1;
                        tv_attention_count.setText(mConcernCount+"");
                    }
                }
            }
            // On code "0" the returned comment is passed to the adapter and the input is cleared.
            // Otherwise the server's msg is shown.
            if(mSendTag.equals(result.tag)){
                try {
                    JSONObject root = new JSONObject(result.json);
                    String code = root.getString("code");
                    if(code.equals("0")){
                        JSONObject data = root.getJSONObject("data");
                        int id = data.getInt("id");
                        String content = data.getString("content");
                        String createTime = data.getString("createTime");
                        JSONObject user = data.getJSONObject("user");
                        String name = user.getString("name");
                        String head = user.getString("head");
                        CommentInfo info = new CommentInfo();
                         info.setId(id);
                        info.setContent(content);
                        info.setCreateTime(createTime);
                        info.setHead(head);
                        info.setName(name);

                        mCommentInfos.add(info);
                        mAdapter.addDatas((ArrayList<CommentInfo>) mCommentInfos);
                        Toast.makeText(PlayVideoActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
                        et_comment.setText("");
                    }else{
                        Toast.makeText(PlayVideoActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 发送评论内容
     *
     */
    private void sendComment(String content) {
        // The content has already been URL-encoded by onClick. This empty check catches the case
        // where encoding failed.
        if (content.equals("")) {
            Toast.makeText(this, "内容不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("access-token", Global.user.accessToken);
            params.put("content", content);
            String url = Urls.HOME_VIDEO_INFO + mVideoId + "/comment";
            // MyHandle parses the reply from result.json, not through the class passed here.
            mSendTag = HttpRequest.getInstance().post(this, url, params, HomeVideoListInfo.class,mHandle, false);
        }
    }

    /**
     * 评论列表
     */
    private void getComment() {
        // Fetches only the first page of 10 comments. The progress dialog opened here is closed in
        // MyHandle.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access-token", Global.user.accessToken);
        params.put("page", "1");
        params.put("per-page","10");
        CustomProgress.getInstance().showProgress(this);
        mCommentTag = HttpRequest.getInstance().get(this, Urls.COMMENT_LIST + mVideoId + "/comments",
                params, CommentInfo.class,mHandle, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the cover image again, which initData hid once playback started.
        iv_test.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onStop() {
        // Releases the player through the shared manager each time the activity stops.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        super.onStop();

    }

    /**
     * 检测操作
     *
     */
    private void checkOperate() {
        // Asks the server whether this video is collected and its poster followed. MyHandle
        // updates both labels from the reply.
        Map<String, Object> params = new HashMap<>();
        params.put("access-token", Global.user.accessToken);
        mCheckTag = HttpRequest.getInstance().get(this, Urls.CHECK_OPERATE + mVideoId+"/check-operate",
                params, HomeVideoListInfo.class, mHandle,false);

    }

    @Override
    public void onBackPressed() {
        // The player manager gets the back press first, and the activity handles it only when the
        // manager does not.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        // Shows the cover image again before the restart continues, as onResume does.
        iv_test.setVisibility(View.VISIBLE);
        super.onRestart();
    }

    /**
     * 关注
     */
    private void videoConcern() {
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("access-token", Global.user.accessToken);
        // Follows the poster: the path takes the poster's user id, as in MyConcernActivity.
        String url = Urls.HOME_VIDEO_INFO+mVideoInfo.courierId + "/dn-concern";
        mConcernTag = HttpRequest.getInstance().get(this, url, params, VideoState.class,mHandle, false);
    }

    /**
     * 收藏
     */
    private void videoCollect(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access-token", Global.user.accessToken);
        // The same endpoint adds or removes the collect. The reply data, -1 or 1, says which
        // happened.
        String url = Urls.HOME_VIDEO_INFO +mVideoId+"/collect";
        mCollectTag = HttpRequest.getInstance().get(this, url, params, VideoState.class,mHandle,false);
    }
}
