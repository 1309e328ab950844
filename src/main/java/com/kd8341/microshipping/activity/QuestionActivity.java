/*
 * Lets the user type a question for the person in the "mVideoInfo" extra, and posts it with that
 * courierId to the ask endpoint. BasicActivity's hooks run in turn: the extra is read, the views
 * are found, the submit listener is set, and then the name and head are filled. Submitting shows a
 * shared progress dialog, which MyHandle hides on any reply or on no response. A reply with code 0
 * closes the screen; any other code shows the server's msg.
 */
package com.kd8341.microshipping.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.CustomProgress;
import com.kd8341.microshipping.widget.HeaderWidget;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向发帖的大拿提问（文字），提交到问答接口
 */
public class QuestionActivity extends BasicActivity implements View.OnClickListener {

    private HomeVideoListInfo mVideoInfo;
    private HeaderWidget titleView;
    private RoundedImageView rv_head;
    private TextView tv_name;
    private EditText et_question;
    private Button btn_submit;
    /**
     * Empty rather than null, so MyHandle's equals call has a receiver before any question is
     * sent.
     */
    private String mAskTag = "";
    private HttpHandle mHandle = new MyHandle();

    public QuestionActivity() {
        // Must be set before BasicActivity.onCreate passes it to setContentView.
        mLayoutResID = R.layout.activity_question;
    }

    @Override
    public void initIntent() {
        // The key here is "mVideoInfo", unlike the "VideoInfo" key that PersonalInfoActivity
        // reads.
        mVideoInfo = (HomeVideoListInfo) getIntent().getSerializableExtra("mVideoInfo");
    }

    @Override
    public void initView() {
        titleView = (HeaderWidget) findViewById(R.id.titleView);
        rv_head = (RoundedImageView) findViewById(R.id.rv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        et_question = (EditText) findViewById(R.id.et_question);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        titleView.setTitle("向TA提问");
    }

    @Override
    public void initObserver() {
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        if (mVideoInfo != null) {
            tv_name.setText(KdUtils.isEmpty(mVideoInfo.nickName) ? "大拿服务者" : mVideoInfo.nickName);
            ImageLoaderUtils.displayImage(mVideoInfo.getHead(), rv_head);
        }
    }

    @Override
    public void saveData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            String question = et_question.getText().toString().trim();
            // Input made only of whitespace trims to empty and is rejected before any request.
            if (question.length() <= 0) {
                Toast.makeText(this, "问题不能为空哦", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, Object> map = KdUtils.getLoginParams();
            map.put("courierId", mVideoInfo.courierId);
            map.put("name", question);
            // The dialog stays up until MyHandle's onNoResponse or onRequestFinish hides it.
            CustomProgress.getInstance().showProgress(this);
            mAskTag = HttpRequest.getInstance().post(this, Urls.GET_ASK_INFO, map, Obj.class, mHandle, false);
        }
    }

    class MyHandle extends HttpHandle {
        @Override
        public void onNoResponse(Result result) {
            super.onNoResponse(result);
            CustomProgress.getInstance().hideProgress();
        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            // Hidden before the tag check, so a reply to any request made through this handle
            // closes the dialog.
            CustomProgress.getInstance().hideProgress();
            if (mAskTag.equals(result.tag)) {
                try {
                    JSONObject object = new JSONObject(result.json);
                    if (object.getInt("code") == 0) {
                        Toast.makeText(QuestionActivity.this, "提问成功，请等待TA的回答", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(QuestionActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON or lacks code or msg.
                    Toast.makeText(QuestionActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
