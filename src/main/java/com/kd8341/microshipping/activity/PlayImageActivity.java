/*
 * Shows an answer made of pictures: initIntent reads a serialized AnswerInfo from the "answerInfo"
 * extra, and initData fills the screen from it. The answer's image list feeds a PictureAdapter on
 * a ViewPager, with an indicator drawn inside it. The answerer's head image, the question text and
 * the price are shown below. The title is set in initView regardless of the data.
 */
package com.kd8341.microshipping.activity;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.adapter.PictureAdapter;
import com.kd8341.microshipping.model.AnswerInfo;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.kd8341.microshipping.widget.HeaderWidget;
import com.kd8341.microshipping.widget.ViewPagerIndicatorView;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 显示图片回答的问题详情
 */

public class PlayImageActivity extends BasicActivity {


    private ViewPager mViewPager;
    private PictureAdapter pictureAdapter;
    private ViewPagerIndicatorView indicator;
    private TextView tv_questionContent;
    private RoundedImageView rv_headImage;
    private TextView tvPrice;
    private AnswerInfo answerInfo;

    private HeaderWidget titleView;


    public PlayImageActivity() {
        mLayoutResID = R.layout.activity_answer_image_detail;
    }

    @Override
    public void initView() {
        titleView = (HeaderWidget) findViewById(R.id.titleView);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        indicator = (ViewPagerIndicatorView) findViewById(R.id.indicator);
        tv_questionContent = (TextView) findViewById(R.id.tv_questionContent);
        rv_headImage = (RoundedImageView) findViewById(R.id.rv_headImage);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        titleView.setTitle("回答详情");

    }

    @Override
    public void initObserver() {

    }

    @Override
    public void initIntent() {
        answerInfo = (AnswerInfo) getIntent().getSerializableExtra("answerInfo");
    }

    @Override
    public void initData() {
        // When the extra is missing, the pager, indicator, avatar and texts are left as the layout
        // defines them.
        if (answerInfo!=null){

            // 设置图片请求的地址
            pictureAdapter = new PictureAdapter(this,answerInfo.answerImageList);
            mViewPager.setAdapter(pictureAdapter);

            indicator.setIndicatorMode(ViewPagerIndicatorView.Mode.INSIDE);
            indicator.setUpViewPager(mViewPager);

            ImageLoaderUtils.displayImage(answerInfo.answererHead,rv_headImage);
            tv_questionContent.setText(answerInfo.questionContent);
            // The price is shown after a yuan sign and a space, so a price of 5 is displayed as "￥
            // 5".
            tvPrice.setText("￥ "+answerInfo.price);
        }
    }

    @Override
    public void saveData() {

    }

}
