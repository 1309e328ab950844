/*
 * Demo screen with a progress bar and an image button: each touch-down on the button raises the
 * primary progress by one and lowers the secondary progress by one, and a click opens a system
 * chooser for picking a video. The layout id is set in the constructor, and views and listeners
 * are bound in the initView and initObserver hooks.
 */
package com.kd8341.microshipping.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.util.LogUtils;

public class DemoActivity extends BasicActivity {

    private final int REQUEST_SELECT_VIDEO = 2;
    private final int SELECT_VIDEO = 2;

    private ProgressBar progress;
    private ImageView btn_test;

    private int mPro;
    private int mSpro;

    public DemoActivity() {
        // Set in the constructor, so the layout id is in place before any lifecycle callback runs.
        mLayoutResID = R.layout.activity_demo;
    }

    @Override
    public void initView() {
        progress = (ProgressBar) findViewById(R.id.pb_progress1);
        btn_test = (ImageView) findViewById(R.id.btn_test);

        progress.setIndeterminate(false);

        progress.setProgress(0);// 已经进行了
        progress.setMax(100);// 设置进度条的最大长度
        progress.setSecondaryProgress(progress.getMax());// 第二条进度条的长度 就是缓冲

        // Cached counters start at 0 and 100; the touch listener changes these copies, not values
        // read back from the bar.
        mPro = progress.getProgress();
        mSpro = progress.getMax();
    }

    @Override
    public void initObserver() {
        btn_test.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtils.d(mPro+"<---");
                        LogUtils.d(mSpro+"<---");
                        // Pre-increment and pre-decrement mean the first tap shows 1 and 99; the
                        // bar clamps values to 0..100, but the counters keep moving past those
                        // limits.
                        progress.setProgress(++mPro);// 主要进度++;
                        progress.setSecondaryProgress(--mSpro);// 次要进度--;
                        break;
                    default:
                        break;
                }

                // Returning false leaves the event unconsumed, so the click listener below still
                // fires on the same tap.
                return false;
            }
        });
        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                //sets the select file to all types of video
                intent.setType("video/*");
                //allows to select data and return it
                intent.setAction(Intent.ACTION_GET_CONTENT);
                //starts new activity to select file and return data
                startActivityForResult(Intent.createChooser(intent, "Select Video"), SELECT_VIDEO);
            }
        });
    }

    @Override
    public void initIntent() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void saveData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //check if received result, and is from selecting video
        if (requestCode == REQUEST_SELECT_VIDEO && resultCode == RESULT_OK) {
            data.getData();

        }
    }
}
