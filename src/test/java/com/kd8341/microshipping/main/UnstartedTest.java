/*
 * Builds activities and UpdateService directly from hand-made intents and checks what each one
 * does on its own. info() builds the video-info intent shared by VideoActivity and
 * PlayActivity_test; setClass retargets that intent at the second activity. Delayed main-thread
 * work is reached by advancing the main looper's clock with ShadowLooper.idleMainLooper, not by
 * real waiting. UpdateService's download is checked byte for byte against the server's seed file.
 */
package com.kd8341.microshipping.main;

import static org.junit.Assert.*;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.ServerTestBase;
import com.kd8341.microshipping.help.HelpTest;
import com.kd8341.microshipping.activity.*;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.model.Order;
import com.kd8341.microshipping.service.UpdateService;

import io.vov.vitamio.widget.VideoView;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The screens and the service nothing starts, started directly as Android would. */
public class UnstartedTest extends ServerTestBase {

    /**
     * The image height "300" becomes the player's height in videoActivitySizesPlayerAndShowsCover.
     */
    private static Intent info() {
        HomeVideoListInfo info = new HomeVideoListInfo();
        info.setFilePath("http://video.example/uploads/a.mp4");
        info.setImgHeight("300");
        return new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("info", info);
    }

    @Test
    public void demoStepsProgressAndPicksVideo() {
        DemoActivity a = Robolectric.buildActivity(DemoActivity.class).setup().get();
        View btn = a.findViewById(R.id.btn_test);
        btn.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        ProgressBar bar = a.findViewById(R.id.pb_progress1);
        assertEquals(1, bar.getProgress());
        assertEquals(99, bar.getSecondaryProgress());
        btn.performClick();
        ShadowActivity.IntentForResult r = Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, r.requestCode);
        assertEquals("video/*", ((Intent) r.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void helpPayShowsRecordingAndPays() throws Exception {
        signIn();
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.amr");
        Files.write(voice.toPath(), "#!AMR voice".getBytes("UTF-8"));
        Order order = new Order();
        order.id = "8";          // the demo user's unpaid seeded order
        order.sn = "KD201712182105470008";
        order.bookTime = "2017-12-19 07:00:00";
        order.price = "40.00";
        Intent in = new Intent(RuntimeEnvironment.getApplication(), HelpPayActivity.class)
                .putExtra("order", order).putExtra("path", voice.getPath()).putExtra("length", "5");
        HelpPayActivity a = Robolectric.buildActivity(HelpPayActivity.class, in).setup().get();
        assertEquals("5 秒", ((TextView) a.findViewById(R.id.length)).getText().toString());
        // Selecting zfb before pay sets the channel that the charge JSON carries into the payment
        // intent. The payment helper returns the "user cancelled payment" toast.
        a.findViewById(R.id.zfb).performClick();
        a.findViewById(R.id.pay).performClick();
        Intent toPayment = waitForStarted(a);
        assertEquals("alipay", new JSONObject(toPayment.getStringExtra(
                "com.pingplusplus.android.PaymentActivity.CHARGE")).getString("channel"));
        assertEquals("用户取消了支付！", HelpTest.pay(a, toPayment));   // the billing stand-in answers unpaid
    }

    @Test
    public void videoActivitySizesPlayerAndShowsCover() {
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, info()).setup().get();
        VideoView vv = a.findViewById(R.id.vv_test);
        assertEquals(300, vv.getLayoutParams().height);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_test).getVisibility());
    }

    @Test
    public void playTestTicksPausesAndTogglesControls() {
        // Advancing the clock by 1100 ms runs the delayed start posted during setup. The later
        // clicks pause playback and hide the control panel.
        PlayActivity_test a = Robolectric.buildActivity(PlayActivity_test.class, info().setClass(RuntimeEnvironment.getApplication(), PlayActivity_test.class)).setup().get();
        VideoView vv = a.findViewById(R.id.vv);
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(vv.isPlaying());
        a.findViewById(R.id.iv_video).performClick();
        assertFalse(vv.isPlaying());
        a.findViewById(R.id.Fbtn_show).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.Lbtn_show_hide).getVisibility());
    }

    @Test
    public void playTestClosedBeforeItsTickPlaysNothing() {
        // The activity is destroyed before its delayed start is due, and once the clock passes
        // that point the player is still not playing.
        PlayActivity_test a = Robolectric.buildActivity(PlayActivity_test.class, info().setClass(RuntimeEnvironment.getApplication(), PlayActivity_test.class)).setup().destroy().get();
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(((VideoView) a.findViewById(R.id.vv)).isPlaying());
    }

    @Test
    public void playVideoTestResizesPlayerOnPause() {
        // Pausing sets the player to 1080 by 1100. ActivityTest is also built, and it must not
        // finish itself during setup.
        ActivityController<PlayVideoTestActivity> c = Robolectric.buildActivity(PlayVideoTestActivity.class).setup();
        c.pause();
        View player = c.get().findViewById(R.id.nice_video_player);
        assertEquals(1100, player.getLayoutParams().height);
        assertEquals(1080, player.getLayoutParams().width);
        assertFalse(Robolectric.buildActivity(ActivityTest.class).setup().get().isFinishing());
    }

    @Test
    public void updateServiceDownloadsAndOffersInstall() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
                .putExtra("APP_NAME", "跑男").putExtra("PACK_PATH", "paonan")
                .putExtra("APP_URL", "http://service.example/files/seed/avatar-1.png");
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> "跑男下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // The success notification is posted with id 5. Its pending intent holds a VIEW intent
        // that opens the downloaded file as an APK.
        Intent install = Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(5).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("avatar-1.png", apk.getName());
        // The saved file keeps the URL's file name and must match the seed file on disk byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/seed/avatar-1.png")), Files.readAllBytes(apk.toPath()));
    }
}
