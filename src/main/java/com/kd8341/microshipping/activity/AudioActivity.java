/*
 * Records a voice clip while the user holds a button, then passes the recording's path, name and
 * length to one of two help screens, picked by an int tag read from the launching intent. onCreate
 * reads the extras, asks for RECORD_AUDIO on API 23 and up, tints the status bar and calls
 * initRecord, which wires the touch listener, the wake lock and the 14 volume frames indexed by
 * the recorder callback. The touch listener runs each recording: press starts it, sliding above
 * the button arms cancel, and release discards or stops and checks the length. discardRecording is
 * the shared reset used on pause, on start failure and on other touch actions.
 */
package com.kd8341.microshipping.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.VoiceRecorder;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.widget.HeaderWidget;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import newx.app.BaseActivity;
import newx.app.Config;
import newx.util.Utils;

public class AudioActivity extends BaseActivity{
    private View recordingContainer;
    private HeaderWidget headTitleView;
    private VoiceRecorder voiceRecorder;
    private PowerManager.WakeLock wakeLock;
    private TextView speak,recordingHint;
    private ImageView volumeImg;
    /**
     * Defaults to -1 when the bundle has no privateTag; -1 and 0 both route to HelpActivity, 1
     * routes to PrivateHelpActivity, and any other value starts nothing.
     */
    private int tag;
    private String courierId;
    private String audioPath;
    private String audioLength;
    /**
     * Request code that identifies the RECORD_AUDIO permission request made from
     * getRecordPermission.
     */
    public static final int REQUEST_CODE_ASK_RECORD_AUDIO = 123;
    /**
     * Counts failed recording starts, so only the first failure shows the permission toast.
     */
    private int errorCount=0;
    /**
     * Drawable ids for the 14 volume frames; the index passed to onRecording must fall in 0..13.
     */
    private int[] voices=new int[14];

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS on the window's layout params; the change takes
     * effect only once the params are written back with setAttributes.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_audio);
        // The launching intent must carry a "bundle" extra, because courierId and privateTag are
        // read from it with no null check.
        Bundle bundle1 = getIntent().getBundleExtra("bundle");
        courierId=bundle1.getString("courierId");
        audioPath=getIntent().getStringExtra("path");
        tag = bundle1.getInt("privateTag", -1);
        audioLength=getIntent().getStringExtra("length");
        // The permission prompt is raised before the views are bound, so it may appear over the
        // layout as it first shows.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            getRecordPermission();
        recordingContainer=findViewById(R.id.recording_container);
        headTitleView=(HeaderWidget) findViewById(R.id.headTitleView);
        headTitleView.setVisibility(View.VISIBLE);
        volumeImg=(ImageView) findViewById(R.id.mic_image);
        recordingHint = (TextView)findViewById(R.id.recording_hint);
        findViewById(R.id.keyboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard button opens the same screen the recording would, but with no audio
                // extras; for tag 1 it sends an empty bundle and passes courierId as its own
                // extra.
                if(tag==-1||tag==0){
                    Intent intent1=new Intent(AudioActivity.this,HelpActivity.class);
                    startActivity(intent1);
                }else if(tag==1){
                    Intent intent1=new Intent(AudioActivity.this,PrivateHelpActivity.class);
                    Bundle bundle1 = new Bundle();
                    intent1.putExtra("bundle", bundle1);
                    intent1.putExtra("courierId",courierId);
                    startActivity(intent1);
                }
            }
        });
        // A translucent status bar is set on KitKat and later so SystemBarTintManager can draw the
        // blue tint behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.blue);
        initRecord();

    }

    private void initRecord() {
        speak = (TextView) findViewById(R.id.speak);
        speak.setOnTouchListener(new PressToSpeakListen());
        // The SCREEN_DIM wake lock keeps the screen on while recording; it is acquired on
        // touch-down and released on touch-up or in discardRecording.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
        String packageName = Config.getAppContext().getPackageName();
        // Looks up record_animate_1 to record_animate_14 by name; i=0 maps to record_animate_1,
        // and a missing resource gives id 0.
        for(int i=0;i<14;i++){
            int image=getResources().getIdentifier("record_animate_"+(i+1), "mipmap", packageName);
            voices[i]=image;
        }
        voiceRecorder = new VoiceRecorder(new VoiceRecorder.OnVoiceRecorderListener() {

            @Override
            public void onRecording(int i) {
                // The recorder reports a volume level as the frame index, so a level of 3 shows
                // record_animate_4.
                volumeImg.setImageResource(voices[i]);
            }});
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels any recording in progress and releases the wake lock, so
        // capture does not continue in the background.
        discardRecording();
    }
    private void discardRecording() {
        recordingContainer.setVisibility(View.GONE);
        speak.setPressed(false);
        // isHeld is checked first because releasing a wake lock that is not held throws.
        if (wakeLock.isHeld())
            wakeLock.release();
        voiceRecorder.discardRecording();
    }
    /**
     * If the permission is missing and no rationale is due (first request, or "don't ask again"),
     * a dialog is shown first and the system request runs only on OK; otherwise the request is
     * made directly.
     */
    public void getRecordPermission() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    showMessageOKCancel("需要获取录音权限",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(AudioActivity.this,
                                            new String[]{Manifest.permission.RECORD_AUDIO},
                                            REQUEST_CODE_ASK_RECORD_AUDIO);
                                }
                            });
                } else {
                    ActivityCompat.requestPermissions(AudioActivity.this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            REQUEST_CODE_ASK_RECORD_AUDIO);
                }


            }
        }
    }


    /**
     * The negative button has a null listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(AudioActivity.this)
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }
    /**
     * Press-and-hold gesture handler: each recording runs from ACTION_DOWN to ACTION_UP, and the
     * finger's position on release decides whether it is kept.
     */
    class PressToSpeakListen implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false here means the view gets no further events for this gesture,
                    // so nothing starts without storage.
                    if(!KdUtils.isExitsSdcard()){
                        Utils.showToast(AudioActivity.this, "发送语音需要SD卡支持！");
                        return false;
                    }
                    // startRecording can throw, for example when recording is not permitted; the
                    // catch resets the UI and wake lock through discardRecording.
                    try {
                        v.setPressed(true);
                        wakeLock.acquire();
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHint.setText("手指上滑，取消录音");
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                        voiceRecorder.startRecording();
                    } catch (Exception e) {
                        discardRecording();
                        errorCount++;
                        // After the first failure the toast is skipped; either break falls through
                        // to the final return false.
                        if (errorCount>1) break;
                            Utils.showToast(AudioActivity.this, "录音权限被禁止，录音失败");
                            break;
                    }
                    // Returning true claims the gesture, so MOVE and UP events keep coming to this
                    // listener.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // getY is relative to the button, so a negative value means the finger is
                    // above its top edge and releasing there will cancel.
                    if (event.getY() < 0) {
                        recordingHint.setText("松开手指，取消录音");
                        recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                    } else {
                        recordingHint.setText("手指上滑，取消录音");
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    recordingContainer.setVisibility(View.GONE);
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    // The same above-the-edge test as in ACTION_MOVE decides on release whether to
                    // throw the clip away.
                    if (event.getY() < 0) {
                        voiceRecorder.discardRecording();
                    } else {
                        int length=0;
                        try{
                            // NO_RECORD is checked before the range tests; for example 0 counts as
                            // too short, 60 as too long, and 30 is forwarded as the string "30".
                            length= voiceRecorder.stopRecoding();

                            if(length==VoiceRecorder.NO_RECORD){
                                Utils.showToast(getApplicationContext(),"无录音权限");
                            }else if(length<1){
                                Utils.showToast(getApplicationContext(),"录音时间太短");
                            }else if(length>59){
                                Utils.showToast(getApplicationContext(),"录音时间太长");
                            }else{
                                // Routing matches the keyboard button, now with the recorder's
                                // file path, file name and length added.
                                if(tag==-1||tag==0){

                                    Intent intent1=new Intent(AudioActivity.this,HelpActivity.class);
                                    intent1.putExtra("path",voiceRecorder.getVoiceFilePath());
                                    intent1.putExtra("name", voiceRecorder.getVoiceFileName());
                                    intent1.putExtra("length",""+length);
                                    startActivity(intent1);
                                }else if(tag==1){
                                    Intent intent1=new Intent(AudioActivity.this,PrivateHelpActivity.class);
                                    Bundle bundle1 = new Bundle();
                                    intent1.putExtra("bundle", bundle1);
                                    intent1.putExtra("courierId",courierId);
                                    intent1.putExtra("path",voiceRecorder.getVoiceFilePath());
                                    intent1.putExtra("name", voiceRecorder.getVoiceFileName());
                                    intent1.putExtra("length",""+length);
                                    startActivity(intent1);
                                }
                            }
                        }catch(Exception  e){
                            Toast.makeText(AudioActivity.this, "内存不足或没有录音权限！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                default:
                    // Any other action, such as ACTION_CANCEL, abandons the recording and resets
                    // the UI.
                    discardRecording();
                    return false;
            }
            // Reached only through a break in the ACTION_DOWN failure path.
            return false;
        }
    }
}
