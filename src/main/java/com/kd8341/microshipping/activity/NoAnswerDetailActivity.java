/*
 * Shows one question that has not been answered or, when the isReject extra is true, one that was
 * rejected. initIntent reads the AnswerInfo and the flag from the intent. initView picks the title
 * and shows the rejecter's head only in the reject case. initData fills the picture pager, the
 * head, the question text and the price.
 */
package com.kd8341.microshipping.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.adapter.PictureAdapter;
import com.kd8341.microshipping.model.AnswerInfo;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.kd8341.microshipping.widget.HeaderWidget;
import com.kd8341.microshipping.widget.ViewPagerIndicatorView;
import com.makeramen.roundedimageview.RoundedImageView;

public class NoAnswerDetailActivity extends BasicActivity {
    private ViewPagerIndicatorView indicator;
    private ViewPager mViewPager;
    private PictureAdapter pictureAdapter;
    private LinearLayout lin_show_pic;
    private RoundedImageView rv_questioner_head;
    private TextView tv_questionDetail;
    private TextView tv_answerPrice;
    private AnswerInfo answerInfo;
    private HeaderWidget titleView;
    private boolean isReject;
    private LinearLayout lin_reject;
    private RoundedImageView rv_answerer_head;

    public NoAnswerDetailActivity() {
        mLayoutResID = R.layout.activity_no_answer_detail;
    }

    @Override
    public void initView() {
        lin_show_pic = (LinearLayout) findViewById(R.id.lin_show_pic);
        indicator = (ViewPagerIndicatorView) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        rv_questioner_head = (RoundedImageView) findViewById(R.id.rv_questioner_head);
        tv_questionDetail = (TextView) findViewById(R.id.tv_questionDetail);
        tv_answerPrice = (TextView) findViewById(R.id.tv_answerPrice);
        titleView = (HeaderWidget) findViewById(R.id.titleView);
        lin_reject = (LinearLayout) findViewById(R.id.lin_reject);
        rv_answerer_head = (RoundedImageView) findViewById(R.id.rv_answerer_head);
        // Reads isReject and answerInfo, so it relies on initIntent having run before it.
        if (!isReject) {
            titleView.setTitle("还未回答");
            // INVISIBLE hides the reject section but keeps its space in the layout.
            lin_reject.setVisibility(View.INVISIBLE);
        } else {
            titleView.setTitle("拒绝回答");
            lin_reject.setVisibility(View.VISIBLE);
            if (answerInfo.answererHead != null) {
                ImageLoaderUtils.displayImage(answerInfo.answererHead, rv_answerer_head);
            }
        }
    }

    @Override
    public void initObserver() {

    }

    @Override
    public void initIntent() {
        answerInfo = (AnswerInfo) getIntent().getSerializableExtra("answerInfo");
        // When the extra is missing it defaults to false, giving the not-answered view.
        isReject = getIntent().getBooleanExtra("isReject",false);
    }

    @Override
    public void initData() {
        // Nothing is filled in without an AnswerInfo; pictures are shown only when the question
        // has at least one image, otherwise the picture section is removed.
        if (answerInfo != null) {
            //设置图片
            if (answerInfo.questionImageList.size() > 0) {
                lin_show_pic.setVisibility(View.VISIBLE);
                pictureAdapter = new PictureAdapter(this, answerInfo.questionImageList);
                mViewPager.setAdapter(pictureAdapter);
                indicator.setIndicatorSelectedBackground(R.color.pale_red);
                indicator.setIndicatorMode(ViewPagerIndicatorView.Mode.INSIDE);
                indicator.setUpViewPager(mViewPager);
            } else {
                lin_show_pic.setVisibility(View.GONE);
            }
            // The questioner's head is the logged-in user's avatar, not a field of the question.
            if (Global.user.avatar != null) {
                ImageLoaderUtils.displayImage(Global.user.avatar, rv_questioner_head);
            }
            tv_questionDetail.setText(answerInfo.questionContent);
            // The price follows a full-width yen sign: a price of 5 shows as ￥ 5.
            tv_answerPrice.setText("￥ " + answerInfo.price);
        }
    }

    @Override
    public void saveData() {

    }
}
