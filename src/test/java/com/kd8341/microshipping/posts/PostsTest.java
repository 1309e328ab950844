/*
 * Drives the post, question, personal page and answer detail screens against the stub server, and
 * compares what each screen shows with what the server later reports through direct HTTP calls.
 * Screens start with intents built the way the feeds build them: a Bundle under "bundle" holding a
 * HomeVideoListInfo, or an AnswerInfo extra. Lists are RecyclerViews whose row counts are read
 * from their adapters, and further pages come from dragUp. Some tests first grow the server's
 * data, by posting comments or asks over HTTP or by editing its video list through reflection, so
 * that lists need several pages.
 */
package com.kd8341.microshipping.posts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.ServerTestBase;
import com.kd8341.microshipping.activity.AskDetailActivity;
import com.kd8341.microshipping.activity.AudioActivity;
import com.kd8341.microshipping.activity.PersonalInfoActivity;
import com.kd8341.microshipping.activity.PictureActivity;
import com.kd8341.microshipping.activity.PlayActivity;
import com.kd8341.microshipping.activity.PlayImageActivity;
import com.kd8341.microshipping.activity.PlayVideoActivity;
import com.kd8341.microshipping.activity.QuestionActivity;
import com.kd8341.microshipping.dialog.PayDialog;
import com.kd8341.microshipping.dialog.ShareDialog;
import com.kd8341.microshipping.eventbus.ReFreshEvent;
import com.kd8341.microshipping.model.AnswerInfo;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.widget.HeaderWidget;
import com.pingplusplus.android.PaymentActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.vov.vitamio.widget.VideoView;

import newx.util.HttpUtils;

import stubserver.Store;

public class PostsTest extends ServerTestBase {

    /**
     * Every test signs in, and Global.user is static, so it is cleared after each one.
     */
    @After
    public void signOut() {
        Global.user = null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Gives -1 while the RecyclerView has no adapter, so no expected count matches before the
     * screen attaches one.
     */
    private static int rows(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** A request of the signed-in user straight to the server (to check what it keeps). */
    private static String http(String method, String path, Object... kv) throws Exception {
        // kv must alternate key and value; the access-token always goes first.
        Map<String, Object> p = new HashMap<>();
        p.put("access-token", Global.user.accessToken);
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
        String url = "http://service.example/api/" + path;
        // GET goes through httpGet and every other method through execute, both to the stub host
        // under api/, and only the reply's json body is returned.
        return ("GET".equals(method) ? HttpUtils.httpGet(url, p, null, "t") : HttpUtils.execute(url, method, p, null, "t")).json;
    }

    /** A post as the feeds hand it on (FirstFragment, PersonVideoAdapter, ...). */
    private static Intent postIntent(Class<?> screen, int id, int userId, int type, String collect, String... images) {
        // Sets the fields the post screens read: ids, type, poster name and avatar, cover, images,
        // collect count, size, play count, time and video path.
        HomeVideoListInfo info = new HomeVideoListInfo();
        info.setId(id);
        info.setUserId(userId);
        info.type = type;
        info.nickName = "大拿" + userId;
        info.setHead("http://service.example/files/seed/avatar-5.png");
        info.fileImg = "http://service.example/files/seed/pic-1.png";
        info.images = new ArrayList<>(Arrays.asList(images));
        info.setCollect(collect);
        info.setImgWidth("320");
        info.setImgHeight("240");
        info.setPlayTimes("10");
        info.setCreateTime("2017-11-01 10:00:00");
        info.setFilePath("http://service.example/files/seed/video-1.mp4");
        info.setFileImg(info.fileImg);
        info.content = "帖子" + id;
        Bundle b = new Bundle();
        b.putSerializable("info", info);
        // 0.75 is the 240 by 320 image size set above, stored beside the info in the same Bundle.
        b.putFloat("proportion", 0.75f);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bundle", b);
    }

    /** A comment as long as the field takes. */
    private static final String LONG = new String(new char[500]).replace('\0', '长');

    private static void sendComment(Activity a, String s) {
        ((EditText) a.findViewById(R.id.et_comment)).setText(s);
        // Types the text and taps send; the screens' own checks and the server's refusals both
        // show up as toasts.
        a.findViewById(R.id.btn_send).performClick();
    }

    /** Drags the list up and lets go, as a finger does to reach the end. */
    private static void dragUp(RecyclerView rv) {
        // Starts 5 pixels above the list's bottom edge and moves up 2000 pixels per step for 5
        // steps, far past any list height, and sends it through dispatchTouchEvent so the list
        // handles it like a real drag.
        long t = SystemClock.uptimeMillis();
        float x = 10, y = rv.getHeight() - 5;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 2000, 0));
        }
        // The gesture ends with CANCEL at y 0 rather than UP.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, x, 0, 0));
    }

    @Test
    public void picturePostAndVideoPost() throws Exception {
        signIn();
        // picture post 2 by 102: collected by the demo user, two comments, nine more make two pages
        for (int i = 0; i < 9; i++) http("POST", "v1/dn-videos/2/comment", "content", "评论" + i);
        ActivityController<PictureActivity> picScreen = Robolectric.buildActivity(PictureActivity.class,
                postIntent(PictureActivity.class, 2, 102, 2, "154", "http://service.example/files/seed/pic-2.png")).setup();
        final PictureActivity pic = picScreen.get();
        // A first page of 10 comments shows as 11 rows, one row besides the comments; waiting for
        // the collected label too covers the check of the user's state.
        waitFor(() -> rows(pic, R.id.mRecycleView) == 11 && "取消收藏".equals(text(pic, R.id.tv_collect)));
        dragUp((RecyclerView) pic.findViewById(R.id.mRecycleView));
        // Page two brings the 11th comment, for 12 rows.
        waitFor(() -> rows(pic, R.id.mRecycleView) == 12);

        // Collect toggles: 154 drops to 153 and the server reports collect 0, and a second tap
        // restores 154.
        pic.findViewById(R.id.rel_collections).performClick();
        waitFor(() -> "收藏".equals(text(pic, R.id.tv_collect)));
        assertEquals("153", text(pic, R.id.tv_collection_count));
        assertTrue(http("GET", "v1/dn-videos/2/check-operate").contains("\"collect\":\"0\""));
        pic.findViewById(R.id.rel_collections).performClick();
        waitFor(() -> "取消收藏".equals(text(pic, R.id.tv_collect)));
        assertEquals("154", text(pic, R.id.tv_collection_count));

        sendComment(pic, "");
        // An empty comment is stopped on the client with a toast.
        assertEquals("内容不能为空哦", ShadowToast.getTextOfLatestToast());
        sendComment(pic, "好 100%");
        // The comment with a space and a percent sign adds a row (13) and clears the field.
        waitFor(() -> rows(pic, R.id.mRecycleView) == 13);
        assertEquals("", text(pic, R.id.et_comment));
        JSONArray comments = new JSONArray(http("GET", "v1/dn-videos/2/comments", "per-page", 20));
        assertEquals(12, comments.length());
        // The server now holds 12 comments, this one first, and it matches after URL decoding.
        assertEquals("好 100%", java.net.URLDecoder.decode(comments.getJSONObject(0).getString("content"), "UTF-8"));
        sendComment(pic, LONG);                      // refused by the server: kept
        waitFor(() -> "评论不能超过500字".equals(ShadowToast.getTextOfLatestToast()));
        // The refused long comment stays in the field.
        assertEquals(LONG, text(pic, R.id.et_comment));

        // follow the poster (102, not followed yet)
        pic.findViewById(R.id.rel_attention).performClick();
        // Following 102 sets the follow count to 1 and the label to the unfollow text, and the
        // server's check-operate reports concern 1.
        waitFor(() -> "1".equals(text(pic, R.id.tv_attention_count)) && "取消关注".equals(text(pic, R.id.tv_attention)));
        assertTrue(http("GET", "v1/dn-videos/2/check-operate").contains("\"concern\":\"1\""));

        pic.findViewById(R.id.relayout_share).performClick();
        // The share button opens a ShareDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        pic.findViewById(R.id.btn_send_private).performClick();
        Intent voice = shadowOf(pic).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), voice.getComponent().getClassName());
        // Private messaging starts the voice screen with the poster's id 102 as courierId and
        // privateTag 1.
        assertEquals("102", voice.getBundleExtra("bundle").getString("courierId"));
        assertEquals(1, voice.getBundleExtra("bundle").getInt("privateTag"));
        pic.findViewById(R.id.btn_video_answer).performClick();
        Intent ask = shadowOf(pic).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), ask.getComponent().getClassName());
        // The ask button starts the question screen with courierId 102, and the header avatar
        // below opens the poster's personal page the same way.
        assertEquals("102", ((HomeVideoListInfo) ask.getSerializableExtra("mVideoInfo")).courierId);
        ((HeaderWidget) pic.findViewById(R.id.title_view)).roundView.performClick();
        Intent person = shadowOf(pic).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("102", ((HomeVideoListInfo) person.getSerializableExtra("VideoInfo")).courierId);
        picScreen.destroy();
        // Destroying the screen must unregister it from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(pic));

        // video post 1 by 101 (followed): three comments, not collected
        final PlayVideoActivity video = Robolectric.buildActivity(PlayVideoActivity.class,
                postIntent(PlayVideoActivity.class, 1, 101, 1, "86")).setup().get();
        // Post 1 has three seeded comments, shown as 4 rows, and starts uncollected with its
        // poster followed.
        waitFor(() -> rows(video, R.id.play_recycle_view) == 4 && "收藏".equals(text(video, R.id.tv_collect))
                && "取消关注".equals(text(video, R.id.tv_attention)));
        video.findViewById(R.id.rel_collections).performClick();
        waitFor(() -> "取消收藏".equals(text(video, R.id.tv_collect)));
        // Collecting raises 86 to 87.
        assertEquals("87", text(video, R.id.tv_collection_count));
        sendComment(video, "学到了");
        waitFor(() -> rows(video, R.id.play_recycle_view) == 5);
        // The toast count taken before the long comment shows the client adds no toast of its own;
        // the only new one is the server's refusal.
        int toasts = ShadowToast.shownToastCount();
        sendComment(video, LONG);                    // typing shows nothing; the server refuses it
        assertEquals(toasts, ShadowToast.shownToastCount());
        waitFor(() -> "评论不能超过500字".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LONG, text(video, R.id.et_comment));
        // The refused comment adds no row.
        assertEquals(5, rows(video, R.id.play_recycle_view));
        video.findViewById(R.id.rel_attention).performClick();
        // Unfollowing 101 brings the follow count to 0, and the server reports concern 0.
        waitFor(() -> "0".equals(text(video, R.id.tv_attention_count)) && "关注".equals(text(video, R.id.tv_attention)));
        assertTrue(http("GET", "v1/dn-videos/1/check-operate").contains("\"concern\":\"0\""));
    }

    @Test
    public void asksThePosterAQuestion() throws Exception {
        signIn();
        // postIntent is used only to build the info; courierId is then set by hand because the
        // question screen reads the target from it.
        HomeVideoListInfo info = (HomeVideoListInfo) postIntent(PictureActivity.class, 2, 102, 2, "154")
                .getBundleExtra("bundle").getSerializable("info");
        info.courierId = "102";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("mVideoInfo", info);
        final QuestionActivity q = Robolectric.buildActivity(QuestionActivity.class, intent.putExtras(b)).setup().get();
        // The name comes from the info's nickName, "大拿" followed by the user id.
        assertEquals("大拿102", text(q, R.id.tv_name));
        q.findViewById(R.id.btn_submit).performClick();
        // Submitting with an empty question is refused with a toast.
        assertEquals("问题不能为空哦", ShadowToast.getTextOfLatestToast());
        ((EditText) q.findViewById(R.id.et_question)).setText("空调外机要多久清洗一次？");
        q.findViewById(R.id.btn_submit).performClick();
        waitFor(q::isFinishing);
        // The new ask is read back first among status 20: it targets courier 102 at price 5.00.
        JSONObject mine = new JSONArray(http("GET", "v1/dn-asks", "status", "20")).getJSONObject(0);
        assertEquals("空调外机要多久清洗一次？", mine.getString("name"));
        assertEquals(102, mine.getInt("courierId"));
        assertEquals("5.00", mine.getString("price"));
    }

    @Test
    public void personalPageShowsHeaderPostsAndAnswers() throws Exception {
        signIn();
        // Only courierId, nick name and head are set; the screen fills the rest for 101 from the
        // server.
        HomeVideoListInfo info = new HomeVideoListInfo();
        info.courierId = "101";
        info.nickName = "快递小哥老李";
        info.setHead("http://service.example/files/seed/avatar-4.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("VideoInfo", info);
        final PersonalInfoActivity p = Robolectric.buildActivity(PersonalInfoActivity.class, intent.putExtras(b)).setup().get();
        waitFor(() -> "328人关注".equals(text(p, R.id.tv_concern)));
        assertEquals("快递员", text(p, R.id.tv_userPost));
        // Follower count, role and question price come from the server's record for 101.
        assertEquals("提问 ￥3", text(p, R.id.tv_qaPrice));
        // posts 13 and 1 by 101; one answered question (12)
        waitFor(() -> rows(p, R.id.mRecycleView) == 2 && rows(p, R.id.rec_view) == 1);

        RecyclerView posts = p.findViewById(R.id.mRecycleView);
        // Clicks go to laid-out child views, not adapter items, so the test waits until both rows
        // are children.
        waitFor(() -> posts.getChildCount() == 2);
        // The first row is post 13, and its image starts PictureActivity with that post's info in
        // the bundle.
        posts.getChildAt(0).findViewById(R.id.iv_videoImage).performClick();
        Intent open = shadowOf(p).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(13, ((HomeVideoListInfo) open.getBundleExtra("bundle").getSerializable("info")).getId());

        RecyclerView answers = p.findViewById(R.id.rec_view);
        waitFor(() -> answers.getChildCount() == 1);
        // The answered question shows the peek button text, and tapping the row opens
        // AskDetailActivity with flag 6 and answer 12.
        assertEquals("两元偷看", ((TextView) answers.getChildAt(0).findViewById(R.id.tv_btn)).getText().toString());
        answers.getChildAt(0).performClick();
        Intent detail = shadowOf(p).getNextStartedActivity();
        assertEquals(AskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(6, detail.getIntExtra("flag", -1));
        assertEquals(12, ((AnswerInfo) detail.getSerializableExtra("answerInfo")).id);
    }

    @Test
    public void answerListPagesAgainAfterARefresh() throws Exception {
        signIn();
        for (int i = 0; i < 10; i++) ask("101", "问题" + i, true);     // 11 answers by 101: two pages
        HomeVideoListInfo info = new HomeVideoListInfo();
        info.courierId = "101";
        final PersonalInfoActivity p = Robolectric.buildActivity(PersonalInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class).putExtra("VideoInfo", info)).setup().get();
        RecyclerView answers = p.findViewById(R.id.rec_view);
        // A first page shows 10 answers, and dragging to the end loads the 11th.
        waitFor(() -> rows(p, R.id.rec_view) == 10);
        dragUp(answers);
        waitFor(() -> rows(p, R.id.rec_view) == 11);
        dragUp(answers);                                               // an empty page: the end
        waitForReplies();
        // After a ReFreshEvent with 6 on the default bus, the answer list clears at once and
        // reloads from the first page, so paging again runs from 10 to 11.
        EventBus.getDefault().post(new ReFreshEvent(6));               // as after a paid peek
        assertEquals(0, answers.getChildCount());                      // the old rows go at once
        waitFor(() -> rows(p, R.id.rec_view) == 10);
        dragUp(answers);
        waitFor(() -> rows(p, R.id.rec_view) == 11);
    }

    @Test
    public void personalPostsAddEachPageOnce() {
        signIn();
        // Reaches the stub server's store by reflection and appends copies of its first video with
        // ids 15 to 25.
        List<Store.Video> videos = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "videos");
        for (int id = 15; id <= 25; id++) {                          // 101 has 13 posts: pages 13,25..17 and 16,15,1
            // A Gson round trip makes each copy a separate object, so setting id and content
            // leaves the original untouched.
            Store.Video v = new Gson().fromJson(new Gson().toJson(videos.get(0)), Store.Video.class);
            v.id = id;
            v.content = id == 15 ? null : v.content;                 // a post without text: the list can't read it
            videos.add(v);
        }
        HomeVideoListInfo info = new HomeVideoListInfo();
        info.courierId = "101";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class);
        PersonalInfoActivity p = Robolectric.buildActivity(PersonalInfoActivity.class, intent.putExtra("VideoInfo", info)).setup().get();
        RecyclerView posts = p.findViewById(R.id.mRecycleView);
        // Dragging needs the first page both in the adapter and laid out as 10 children.
        waitFor(() -> rows(p, R.id.mRecycleView) == 10 && posts.getChildCount() == 10);
        dragUp(posts);                                               // the end, twice before page 2 comes
        dragUp(posts);
        waitForReplies();
        // 11 children after two drags means page two was added a single time.
        assertEquals(11, posts.getChildCount());                     // page 2 up to the post it can't read
        dragUp(posts);                                               // then page 3: nothing more
        waitForReplies();
        // A third drag adds nothing, and the adapter stays at 11.
        assertEquals(11, rows(p, R.id.mRecycleView));
    }

    /**
     * Builds the extra the ask detail screen reads: an empty file with images marks a picture
     * answer, and isPeep 10 is what the server still reports for ask 6 while the demo user has not
     * peeked.
     */
    private static AnswerInfo answer(int id, int courierId, String file, String... images) {
        AnswerInfo a = new AnswerInfo();
        a.id = id;
        a.courierId = courierId;
        a.questionContent = "问题" + id;
        a.price = "5.00";
        a.qTime = "2017-11-28 20:11:00";
        a.file = file;
        a.timeLength = "62";
        a.answerImageList = new ArrayList<>(Arrays.asList(images));
        a.questionImageList = new ArrayList<>();
        a.isPeep = 10;
        return a;
    }

    @Test
    public void askDetailCommentsPeekPlayAndShare() throws Exception {
        signIn();
        // Adds 11 comments to ask 6 so its comment list needs a second page.
        for (int i = 0; i < 11; i++) http("POST", "v1/dn-asks/6/comment", "content", "评论" + i);
        // ask 6 (asked by someone else, answered by video): the demo user has not peeked
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskDetailActivity.class)
                .putExtra("answerInfo", answer(6, 102, "http://service.example/files/seed/answer-6.mp4")).putExtra("flag", 6);
        final AskDetailActivity d = Robolectric.buildActivity(AskDetailActivity.class, intent).setup().get();
        // The first page shows 11 rows, the comment title is visible, and the drag to the end
        // brings the rows to 14.
        waitFor(() -> rows(d, R.id.mRecycleView) == 11);
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvCommentTitle).getVisibility());
        dragUp(d.findViewById(R.id.mRecycleView));
        waitFor(() -> rows(d, R.id.mRecycleView) == 14);

        // the ¥2 peek: the comment bar is hidden, the payment component answers unpaid
        assertEquals(View.GONE, d.findViewById(R.id.lin_comment).getVisibility());
        // Tapping the peek button opens a PayDialog, and choosing the weixin option starts the
        // payment with a charge.
        assertEquals("两元偷看", text(d, R.id.tv_btn));
        d.findViewById(R.id.tv_btn).performClick();
        PayDialog pay = (PayDialog) ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.weixin_pay).performClick();
        Intent charge = waitForStarted(d);
        // The charge intent targets the app's own wxapi.WXPayEntryActivity, and its charge JSON
        // names the channel wx.
        assertEquals(d.getPackageName() + ".wxapi.WXPayEntryActivity", charge.getComponent().getClassName());
        assertTrue(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"channel\":\"wx\""));
        PaymentActivity billing = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
        // The payment activity's result is fed back to the ask screen as an activity result; the
        // screen shows the cancelled-payment toast and stays open.
        shadowOf(d).receiveResult(charge, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        assertEquals("用户取消了支付！", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        JSONArray answers = new JSONArray(http("GET", "v1/dn-asks", "status", "30", "courierId", "102"));  // AnswerListFragment
        int isPeep = -1;
        for (int i = 0; i < answers.length(); i++) if (answers.getJSONObject(i).getInt("id") == 6) isPeep = answers.getJSONObject(i).getInt("isPeep");
        // The server still reports isPeep 10 for ask 6 among 102's answers, so the unpaid peek
        // changed nothing.
        assertEquals(10, isPeep);

        // own answered question (no flag): comment, play the video, share
        final AskDetailActivity own = Robolectric.buildActivity(AskDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AskDetailActivity.class)
                        .putExtra("answerInfo", answer(1, 102, "http://service.example/files/seed/answer-1.mp4"))).setup().get();
        // Own ask 1 starts with 3 rows, and one comment takes it to 4.
        waitFor(() -> rows(own, R.id.mRecycleView) == 3);
        sendComment(own, "");
        assertEquals("内容不能为空哦", ShadowToast.getTextOfLatestToast());
        sendComment(own, "谢谢师傅");
        waitFor(() -> rows(own, R.id.mRecycleView) == 4);
        sendComment(own, "  ");                      // blank: the server refuses it
        waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // The blank comment passes the client check, but the server refuses it; the text stays and
        // no row is added.
        assertEquals("  ", text(own, R.id.et_comment));
        assertEquals(4, rows(own, R.id.mRecycleView));
        // The server holds 3 comments while the list shows 4 rows, one row besides the comments.
        assertEquals(3, new JSONArray(http("GET", "v1/dn-asks/1/comments")).length());
        own.findViewById(R.id.tv_btn).performClick();
        // For a video answer the button starts PlayActivity.
        Intent play = shadowOf(own).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // closed before its first tick: nothing goes on playing behind it
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, play).setup().destroy().get();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertFalse(((VideoView) player.findViewById(R.id.vv)).isPlaying());
        // iconRight opens the ShareDialog.
        own.findViewById(R.id.iconRight).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        // a picture answer opens the picture screen
        AskDetailActivity pics = Robolectric.buildActivity(AskDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AskDetailActivity.class)
                        .putExtra("answerInfo", answer(2, 103, "", "http://service.example/files/seed/pic-4.png"))).setup().get();
        // With an empty file and one image, the button opens PlayImageActivity, which shows the
        // price and question text from the AnswerInfo.
        pics.findViewById(R.id.tv_btn).performClick();
        PlayImageActivity image = Robolectric.buildActivity(PlayImageActivity.class,
                shadowOf(pics).getNextStartedActivity()).setup().get();
        assertEquals("￥ 5.00", text(image, R.id.tvPrice));
        assertEquals("问题2", text(image, R.id.tv_questionContent));
    }
}
