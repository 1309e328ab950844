/*
 * Builds a profile screen for the person in the HomeVideoListInfo extra "VideoInfo". The name and
 * head image come straight from that extra. Two pager pages list the person's posts and answers. A
 * get request to the info endpoint fills in the post, summary, follower count and question price.
 * BasicActivity drives the order: initIntent takes courierId, initView finds the views, and
 * initData fills them and starts the request. MyHandle then writes the reply into those views.
 */
package com.kd8341.microshipping.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.adapter.HomeAdapter;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.fragment.AnswerListFragment;
import com.kd8341.microshipping.fragment.VideoListFragment;
import com.kd8341.microshipping.model.AnswererInfo;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.HeaderWidget;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import newx.component.net.HttpRequest;
import newx.component.net.Result;

/**
 * 大拿的个人主页：头部资料（get-info），下面是TA的帖子和回答两页
 */
public class PersonalInfoActivity extends BasicActivity {

    private HomeVideoListInfo mVideoInfo;
    private String courierId;
    private HeaderWidget titleView;
    private RoundedImageView rv_head;
    private TextView tv_name, tv_userPost, tv_summary, tv_concern, tv_qaPrice;
    private TabLayout tab_person;
    private ViewPager viewPager;
    /**
     * Starts empty rather than null, so MyHandle's equals call has a receiver before any request
     * is sent.
     */
    private String mInfoTag = "";
    private HttpHandle mHandle = new MyHandle();

    public PersonalInfoActivity() {
        // Set in the constructor because BasicActivity.onCreate passes it to setContentView before
        // any hook runs.
        mLayoutResID = R.layout.activity_personal_info;
    }

    @Override
    public void initIntent() {
        mVideoInfo = (HomeVideoListInfo) getIntent().getSerializableExtra("VideoInfo");
        courierId = mVideoInfo.courierId;
    }

    @Override
    public void initView() {
        titleView = (HeaderWidget) findViewById(R.id.titleView);
        rv_head = (RoundedImageView) findViewById(R.id.rv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_userPost = (TextView) findViewById(R.id.tv_userPost);
        tv_summary = (TextView) findViewById(R.id.tv_summary);
        tv_concern = (TextView) findViewById(R.id.tv_concern);
        tv_qaPrice = (TextView) findViewById(R.id.tv_qaPrice);
        tab_person = (TabLayout) findViewById(R.id.tab_person);
        viewPager = (ViewPager) findViewById(R.id.viewPager_person);
    }

    @Override
    public void initObserver() {

    }

    @Override
    public void initData() {
        // A blank nickname falls back to a fixed label, which is used in both the title bar and
        // the name line.
        String name = KdUtils.isEmpty(mVideoInfo.nickName) ? "大拿服务者" : mVideoInfo.nickName;
        titleView.setTitle(name);
        tv_name.setText(name);
        ImageLoaderUtils.displayImage(mVideoInfo.getHead(), rv_head);

        // 两页：TA的帖子、TA的回答
        List<Fragment> fragments = new ArrayList<>();
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle videoArgs = new Bundle();
        // Each page receives the same courierId in its own arguments bundle.
        videoArgs.putString("courierId", courierId);
        videoListFragment.setArguments(videoArgs);
        fragments.add(videoListFragment);
        AnswerListFragment answerListFragment = new AnswerListFragment();
        Bundle answerArgs = new Bundle();
        // A null head URL is passed to the answers page as an empty string.
        answerArgs.putString("answererHead", mVideoInfo.getHead() == null ? "" : mVideoInfo.getHead());
        answerArgs.putString("courierId", courierId);
        answerListFragment.setArguments(answerArgs);
        fragments.add(answerListFragment);
        HomeAdapter adapter = new HomeAdapter(getSupportFragmentManager(), fragments);
        // Replaces the adapter's default home-page titles. The order of this array must match the
        // order of the fragments list.
        adapter.setTabTitles(new String[]{"TA的帖子", "TA的回答"});
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of two keeps both fragments alive, so switching tabs never
        // rebuilds either one.
        viewPager.setOffscreenPageLimit(2);
        tab_person.setupWithViewPager(viewPager);

        // Puts courierId into the {userid} slot of the info path. The tag is kept so MyHandle can
        // pick out this reply.
        mInfoTag = HttpRequest.getInstance().get(this, Urls.getInfo.replace("{userid}", courierId),
                KdUtils.getLoginParams(), AnswererInfo.class, mHandle, false);
    }

    @Override
    public void saveData() {

    }

    class MyHandle extends HttpHandle {
        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            // The comparison runs on mInfoTag's side, so a reply with a null tag is skipped rather
            // than matched.
            if (mInfoTag.equals(result.tag)) {
                AnswererInfo info = KdUtils.parse(result, AnswererInfo.class);
                // If parsing yields null, the header fields keep what the layout gave them.
                if (info != null) {
                    tv_userPost.setText(KdUtils.isEmpty(info.userPost) ? "" : info.userPost);
                    tv_summary.setText(KdUtils.isEmpty(info.summary) ? "" : info.summary);
                    // concern is joined to the follower suffix as is. qaPrice gets the question
                    // prefix only when it is non-blank, and otherwise shows empty.
                    tv_concern.setText(info.concern + "人关注");
                    tv_qaPrice.setText(KdUtils.isEmpty(info.qaPrice) ? "" : "提问 ￥" + info.qaPrice);
                }
            }
        }
    }
}
