/*
 * Drives a press-and-hold voice recorder: holding the speak view starts a VoiceRecorder, keeps the
 * screen on and shows a volume animation overlay. Sliding above the view and lifting cancels the
 * recording. Lifting inside the view checks the length and opens HelpActivity with the file path,
 * name and length. On Android 6.0 and later, initData asks for the microphone permission before
 * the touch listener and recorder are set up. initView must run before initData, because
 * initRecord looks up views in the inflated layout.
 */
package com.kd8341.microshipping.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.activity.HelpActivity;
import com.kd8341.microshipping.component.VoiceRecorder;
import com.kd8341.microshipping.util.KdUtils;

import newx.app.Config;
import newx.util.Utils;

public class RecordVoiceFragment extends BasicFragment {
    /**
     * Passed to ActivityCompat.requestPermissions with the host activity, so the grant result goes
     * to that activity's onRequestPermissionsResult, not to this fragment.
     */
    public static final int REQUEST_CODE_ASK_RECORD_AUDIO = 123;

    private View view;
    /**
     * Holds 14 mipmap ids, one per volume frame. The recorder's voltage indexes this array
     * directly, so it must fall between 0 and 13 or the lookup throws.
     */
    private int[] voices = new int[14];
    private TextView speak;
    private VoiceRecorder voiceRecorder;
    private ImageView volumeImg;
    private PowerManager.WakeLock wakeLock;
    private View recordingContainer;
    private TextView recordingHint;
    /**
     * Counts failed recording starts for the fragment's lifetime and is never reset, so the
     * permission toast appears only on the first failure.
     */
    private int errorCount = 0;

    @Override
    protected void initBundle() {

    }

    @Override
    protected View initView() {
        view = View.inflate(mActivity, R.layout.activity_audio,null);
        recordingContainer = view.findViewById(R.id.recording_container);
        volumeImg = (ImageView) view.findViewById(R.id.mic_image);
        recordingHint = (TextView) view.findViewById(R.id.recording_hint);
        view.findViewById(R.id.keyboard).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(mActivity,HelpActivity.class);
                startActivity(i);
            }
        });
        return view;
    }

    @Override
    protected void initData() {
        // The permission request is asynchronous, so initRecord runs at once whatever the user
        // later chooses; a denied permission shows up only when startRecording throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getRecordPermission();
        }
        initRecord();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen mid-press would otherwise keep recording and hold the wake lock,
        // because no UP event reaches the listener after the pause.
        discardRecording();
    }

    /**
     * 初始化录音
     */
    private void initRecord() {

        speak = (TextView) view.findViewById(R.id.speak);
        speak.setOnTouchListener(new PressToSpeakListen());
        // The screen is kept on only between ACTION_DOWN and the release in ACTION_UP or
        // discardRecording. Both release sites check isHeld, because releasing a wake lock that is
        // not held throws.
        wakeLock = ((PowerManager) mActivity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
        String packageName = Config.getAppContext().getPackageName();
        for (int i = 0; i < voices.length; i++) {
            // Builds the names record_animate_1 through record_animate_14. getIdentifier returns 0
            // for a name that has no resource.
            int resId = getResources().getIdentifier("record_animate_"+(i+1), "mipmap", packageName);
            voices[i]=resId;
        }
        voiceRecorder = new VoiceRecorder(new VoiceRecorder.OnVoiceRecorderListener() {
            @Override
            public void onRecording(int voltage) {
                // Swaps the overlay image for the frame that matches the current level; for
                // example, voltage 5 shows the sixth frame.
                volumeImg.setImageResource(voices[voltage]);
            }
        });
    }

    /**
     * 停止语音录制
     */
    private void discardRecording() {
        // Shared by onPause, a failed start and cancelled gestures. It undoes every step of
        // ACTION_DOWN, so it is harmless when nothing was recording.
        recordingContainer.setVisibility(View.GONE);
        speak.setPressed(false);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        voiceRecorder.discardRecording();
    }

    /**
     * 获取录音权限
     */
    public void getRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO);
            // The dialog appears only when permission is missing and no rationale is due. If a
            // rationale is expected, the permission is requested straight away.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED &&
                    !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                showMessageOKCancel("需要获取录音权限",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(mActivity,
                                        new String[]{Manifest.permission.RECORD_AUDIO},
                                        REQUEST_CODE_ASK_RECORD_AUDIO);
                            }
                        });
            } else if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_CODE_ASK_RECORD_AUDIO);
            }
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    /**
     * 实现Touch接口，定义按住说话监听类
     */
    class PressToSpeakListen implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true on ACTION_DOWN claims the gesture, so MOVE and UP follow. When it
            // stays false (no SD card, or a failed start), the rest of the gesture does not reach
            // this listener.
            boolean flag = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (KdUtils.isExitsSdcard()) {
                        try {
                            v.setPressed(true);
                            wakeLock.acquire();
                            recordingContainer.setVisibility(View.VISIBLE);
                            recordingHint.setText("手指上滑，取消录音");
                            recordingHint.setBackgroundColor(Color.TRANSPARENT);
                            voiceRecorder.startRecording();
                            flag = true;
                        } catch (Exception e) {
                            // startRecording failing is treated as a denied permission. The press
                            // is not claimed, so no UP or cancel follows: the wake lock and the
                            // overlay taken above are released here.
                            discardRecording();
                            errorCount++;
                            if(errorCount <=1) {
                                Utils.showToast(mActivity, "录音权限被禁止，录音失败");
                            }
                        }
                    } else {
                        Utils.showToast(mActivity, "发送语音需要SD卡支持！");
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // getY is measured from the top of the speak view, so a negative value means
                    // the finger is above it. The hint switches to release-to-cancel there.
                    if (event.getY() < 0) {
                        recordingHint.setText("松开手指，取消录音");
                        recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                    } else {
                        recordingHint.setText("手指上滑，取消录音");
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    }
                    flag = true;
                    break;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    recordingContainer.setVisibility(View.GONE);
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    // The same above-the-view test decides on release. Lifting above the view
                    // throws the recording away without stopping it for a length.
                    if (event.getY() < 0) {
                        voiceRecorder.discardRecording();
                    } else {

                        try {
                            int voiceLength = voiceRecorder.stopRecoding();
                            // NO_RECORD is checked first, so it gets its own message even if its
                            // value is below 1. After that, lengths below 1 are too short, above
                            // 59 too long, and 1 through 59 are sent on. For example, 0 is too
                            // short, 60 is too long and 30 is sent.
                            if (voiceLength == VoiceRecorder.NO_RECORD) {
                                Utils.showToast(mActivity.getApplicationContext(), "无录音权限");
                            } else if (voiceLength < 1) {
                                Utils.showToast(mActivity.getApplicationContext(), "录音时间太短");
                            } else if (voiceLength > 59) {
                                Utils.showToast(mActivity.getApplicationContext(), "录音时间太长");
                            } else {

                                Intent i = new Intent(mActivity,HelpActivity.class);
                                i.putExtra("path", voiceRecorder.getVoiceFilePath());
                                i.putExtra("name", voiceRecorder.getVoiceFileName());
                                // The length travels as a string extra, so the receiver must read
                                // it with getStringExtra.
                                i.putExtra("length", voiceLength + "");
                                startActivity(i);
                            }

                        } catch (Exception e) {
                            // Any exception from stopping the recorder is reported to the user as
                            // a recording that was too short.
                            Toast.makeText(mActivity, "录音时间太短", Toast.LENGTH_SHORT).show();
                        }
                    }
                    flag = true;
                    break;
                default:
                    // Covers ACTION_CANCEL and every other action: the recording is discarded and
                    // false is returned.
                    discardRecording();
                    break;
            }
            return flag;

        }
    }
}
