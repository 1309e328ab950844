/*
 * Robolectric tests that drive the help-order screens as a user would, by clicking and touching
 * their views and then following each started intent into the next screen. They build that next
 * screen from the intent and pass its result back with receiveResult. setUp signs in and grants
 * the microphone and location permissions before each test, and some tests revoke them again.
 * Orders are checked on the server through serverOrder, which needs the signed-in user's access
 * token. Payment is exercised by pay, which builds PaymentActivity from the charge intent and
 * returns the toast the paying screen shows afterwards.
 */
package com.kd8341.microshipping.help;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.ServerTestBase;
import com.kd8341.microshipping.activity.AddressActivity;
import com.kd8341.microshipping.activity.AudioActivity;
import com.kd8341.microshipping.activity.HelpActivity;
import com.kd8341.microshipping.activity.PayActivity;
import com.kd8341.microshipping.activity.PrivateHelpActivity;
import com.kd8341.microshipping.component.BMap;
import com.kd8341.microshipping.component.RegionManager;
import com.kd8341.microshipping.fragment.RecordVoiceFragment;
import com.kd8341.microshipping.model.Order;
import com.kd8341.microshipping.model.Position;
import com.kd8341.microshipping.model.Region;
import com.kd8341.microshipping.photopicker.ui.PhotoPickerActivity;
import com.kd8341.microshipping.photopicker.ui.PhotoPreviewActivity;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.img.ImageGridActivity;
import com.kd8341.microshipping.widget.img.Picture;
import com.pingplusplus.android.PaymentActivity;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import newx.util.HttpUtils;
import newx.util.Upload;
import newx.util.Utils;

/** Voice questions, the help order form, its photos, paying, and private orders, against the replacement server. */
public class HelpTest extends ServerTestBase {

    /**
     * Application context set in setUp, used to build intents and to reach the package manager
     * shadow.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        signIn();
        // Granted on the application, so every screen built later sees them; tests that need a
        // refusal deny them again after this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void recordsVoiceOnAudioScreenAndFragment() throws Exception {
        Bundle b = new Bundle();
        b.putInt("privateTag", 1);
        b.putString("courierId", "101");
        // The extras travel inside a nested bundle under "bundle"; the courierId put there is
        // expected back as a top-level extra on the next intent.
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class,
                new Intent(app, AudioActivity.class).putExtra("bundle", b)).setup().get();
        View speak = audio.findViewById(R.id.speak);

        // too short: the clip is dropped and nothing opens
        touch(speak, MotionEvent.ACTION_DOWN);
        // Zero seconds still idles 200 ms (0 * 1000 + 200), which is below what the screen keeps,
        // so it shows the short-recording toast.
        String shortPath = speakFor(audio, 0);
        touch(speak, MotionEvent.ACTION_UP);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        // The clip that speakFor wrote must be deleted again once it is rejected.
        assertFalse(new File(shortPath).exists());
        assertNull(shadowOf(audio).getNextStartedActivity());

        touch(speak, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, audio.findViewById(R.id.recording_container).getVisibility());
        // Three seconds idles 3200 ms, and the length extra below reads "3", so the extra 200 ms
        // past the last full second is not counted.
        String path = speakFor(audio, 3);
        touch(speak, MotionEvent.ACTION_UP);
        Intent next = shadowOf(audio).getNextStartedActivity();
        assertEquals(PrivateHelpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("courierId"));
        assertEquals(path, next.getStringExtra("path"));
        assertEquals("3", next.getStringExtra("length"));
        // A kept clip stays on disk with the bytes speakFor wrote.
        assertTrue(new File(path).length() > 0);

        // the home page's recording room: a kept clip opens the help order form
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // The fragment needs a container view, so a bare FragmentActivity gets a frame with a
        // generated id.
        FrameLayout box = new FrameLayout(host);
        box.setId(View.generateViewId());
        host.setContentView(box);
        RecordVoiceFragment fragment = new RecordVoiceFragment();
        host.getSupportFragmentManager().beginTransaction().add(box.getId(), fragment, "rec").commitAllowingStateLoss();
        // Idling the main looper runs the committed transaction, so the fragment's views exist
        // before findViewById.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View speak2 = host.findViewById(R.id.speak);
        touch(speak2, MotionEvent.ACTION_DOWN);
        // speakFor is given the fragment, because it reads the voiceRecorder field from whichever
        // object holds it.
        String path2 = speakFor(fragment, 2);
        touch(speak2, MotionEvent.ACTION_UP);
        Intent help = shadowOf(host).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(path2, help.getStringExtra("path"));
        assertEquals("2", help.getStringExtra("length"));
    }

    /** A microphone that can't start, as when recording is not allowed. */
    @Implements(MediaRecorder.class)
    public static class RefusedMic extends ShadowMediaRecorder {
        /**
         * Any recorder created in a test configured with this shadow throws from start, the same
         * exception type the platform throws when recording can't begin.
         */
        @Implementation
        protected void start() {
            throw new IllegalStateException("start failed.");
        }
    }

    @Test
    @Config(shadows = RefusedMic.class)
    public void recordingRoomAsksAgainAndLetsGoWhenTheMicrophoneIsRefused() {
        // Revokes the grant made in setUp; with a rationale to show, the fragment asks for the
        // permission again when it is created.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout box = new FrameLayout(host);
        box.setId(View.generateViewId());
        host.setContentView(box);
        host.getSupportFragmentManager().beginTransaction().add(box.getId(), new RecordVoiceFragment(), "rec").commitAllowingStateLoss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},    // denied once: asked again
                shadowOf(host).getLastRequestedPermission().requestedPermissions);

        touch(host.findViewById(R.id.speak), MotionEvent.ACTION_DOWN);
        // The failed start is caught: a toast appears, the recording panel stays hidden, and the
        // wake lock taken for recording is released.
        assertEquals("录音权限被禁止，录音失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, host.findViewById(R.id.recording_container).getVisibility());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void audioScreenAsksAgainOnceTheMicrophoneWasDenied() {
        // The same refusal as in the fragment test, checked on the audio screen directly after
        // setup().
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class,
                new Intent(app, AudioActivity.class).putExtra("bundle", new Bundle())).setup().get();
        assertNotNull(shadowOf(audio).getLastRequestedPermission());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(audio).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void fillsAndSubmitsHelpOrder() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent(app, HelpActivity.class)).setup().get();
        ((EditText) help.findViewById(R.id.subject)).setText("修水管");
        // With the requirement still empty, the form answers with the length message, so an empty
        // requirement fails the same check as an overlong one.
        submit(help);
        assertEquals("需求内容必须在 200 字以内！", ShadowToast.getTextOfLatestToast());
        ((EditText) help.findViewById(R.id.require)).setText("厨房水管漏水");
        // The time must be chosen before the address check is reached; chooseTime accepts the
        // dialog's preset value.
        chooseTime(help);
        submit(help);
        assertEquals("请输入地址！", ShadowToast.getTextOfLatestToast());

        // the address: the located place, after picking a district on the wheels
        help.findViewById(R.id.address).performClick();
        // startedForResult clears the plain started-activity entry and returns the for-result
        // intent, which is later used to hand the address back.
        Intent toAddress = startedForResult(help);
        // Must run before AddressActivity is built, so its location lookup finds this fix and this
        // geocoder answer.
        locateAt(23.13, 113.26, "广东省广州市越秀区中山五路1号", "广州市", "越秀区");
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, toAddress).setup().get();
        // The located line arrives after setup, so the test polls until it shows.
        waitFor(() -> "广东省广州市越秀区中山五路1号".equals(text(address, R.id.current)));
        address.findViewById(R.id.region).performClick();
        Dialog region = ShadowDialog.getLatestDialog();
        // The province's wheel index is found by name, so the test doesn't depend on where it sits
        // in the region list.
        List<Region> provinces = RegionManager.getSubRegions("1");
        for (int i = 0; i < provinces.size(); i++) {
            if ("广东".equals(provinces.get(i).region_name)) ((WheelView) region.findViewById(R.id.province)).setCurrentItem(i);
        }
        ((WheelView) region.findViewById(R.id.county)).setCurrentItem(1);   // 广州 天河区
        region.findViewById(R.id.ok).performClick();
        // The region button shows the chosen county, not the province.
        assertEquals("天河区", text(address, R.id.region));
        address.findViewById(R.id.current).performClick();
        assertTrue(address.isFinishing());
        // Activities built separately don't exchange results by themselves, so the address
        // screen's result intent is passed to the form by hand.
        shadowOf(help).receiveResult(toAddress, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        assertEquals("广东省广州市越秀区中山五路1号", text(help, R.id.address));

        SeekBar seek = (SeekBar) help.findViewById(R.id.seekbar);
        // Calls the seek bar's listener directly with progress 250; the label reads 252, so the
        // shown price is the progress plus 2.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 250, true);
        assertEquals("252元", text(help, R.id.seekNumber));
        submit(help);
        // Submitting first posts the order to the server, so the test waits for the payment screen
        // to start.
        Intent pay = waitForStarted(help);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        Order order = (Order) pay.getSerializableExtra("order");
        assertEquals("修水管", order.name);
        assertEquals("厨房水管漏水", order.note);
        // The price the server returns is 252, the same value shown on the seek label.
        assertEquals(252, Double.parseDouble(order.price), 0.001);
        JSONObject kept = serverOrder(order.id);
        // A freshly submitted order is kept with status 10 and orderType 2; the payment test
        // expects the same status while an order is still unpaid.
        assertEquals("10", kept.getString("status"));
        assertEquals("2", kept.getString("orderType"));
        assertEquals("广东省广州市越秀区中山五路1号", kept.getString("shipperAddress"));
        // The latitude given to locateAt reaches the server through the chosen address.
        assertEquals(23.13, kept.getDouble("shipperLat"), 1e-6);
        assertTrue(help.isFinishing());
    }

    @Test
    public void picksAndPreviewsPhotos() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent(app, HelpActivity.class)).setup().get();
        GridView grid = (GridView) help.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);   // the add tile
        Intent toPicker = startedForResult(help);
        assertEquals(PhotoPickerActivity.class.getName(), toPicker.getComponent().getClassName());
        // The picker opens a choice dialog during setup, and its select button leads to the album.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, toPicker).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
        Intent toAlbum = startedForResult(picker);
        assertEquals(ImageGridActivity.class.getName(), toAlbum.getComponent().getClassName());
        assertEquals(4, toAlbum.getIntExtra("count", 0));
        ArrayList<Picture> pics = new ArrayList<>(Arrays.asList(new Picture("/sdcard/a.jpg", true),
                new Picture("/sdcard/b.jpg", true)));
        // The album answers with two pictures, which the picker passes on in its own result before
        // finishing.
        shadowOf(picker).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("pics", pics));
        assertTrue(picker.isFinishing());
        shadowOf(help).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The grid lists the picked paths in order and then one fixed last item, which stays there
        // after the deletion below.
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "000000"), items(grid));

        // Position 0 is now a photo, not the add tile, so the click opens the preview instead of
        // the picker.
        grid.performItemClick(null, 0, 0);   // preview the first photo and delete it
        Intent toPreview = startedForResult(help);
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, toPreview).setup().get();
        // The title reads current position over total.
        assertEquals("1/2", text(preview, R.id.title));
        // The right-hand title action deletes the current photo, which drops the total from 2 to
        // 1.
        preview.findViewById(R.id.textRight).performClick();
        assertEquals("1/1", text(preview, R.id.title));
        preview.finish();
        shadowOf(help).receiveResult(toPreview, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertEquals(Arrays.asList("/sdcard/b.jpg", "000000"), items(grid));
    }

    @Test
    public void paysOrderThroughPaymentComponent() throws Exception {
        // The order is created directly with a multipart post instead of through the form, and the
        // "data" object of the reply is read as an Order.
        Map<String, Object> p = new HashMap<>();
        p.put("access-token", Global.user.accessToken);
        p.put("orderType", "2");
        p.put("name", "取快递");
        p.put("bookTime", "2030-01-01 10:00");
        p.put("price", "18");
        p.put("shipperAddress", "中山五路1号");
        p.put("note", "帮我取个快递");
        Order order = Utils.fromJson(new JSONObject(Upload.postForm(Urls.order, p, null, "t").json)
                .getString("data"), Order.class);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                new Intent(app, PayActivity.class).putExtra("order", order)).setup().get();
        // The price "18" is shown with two decimals.
        assertEquals("18.00 元", text(pay, R.id.price));

        // Selecting the zfb option produces a charge on the alipay channel, as checked below.
        pay.findViewById(R.id.zfb).performClick();
        pay.findViewById(R.id.pay).performClick();
        Intent toPayment = waitForStarted(pay);
        // The payment launch targets WXPayEntryActivity in the app's package and carries the
        // charge JSON under the PaymentActivity extra key.
        assertEquals(app.getPackageName() + ".wxapi.WXPayEntryActivity", toPayment.getComponent().getClassName());
        String charge = toPayment.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
        assertEquals("alipay", new JSONObject(charge).getString("channel"));
        // With no answer set, the payment component returns an unpaid result, so the screen stays
        // open.
        assertEquals("用户取消了支付！", pay(pay, toPayment));   // the billing stand-in answers unpaid
        assertFalse(pay.isFinishing());
        // Cancelling leaves the server-side order at status 10.
        assertEquals("10", serverOrder(order.id).getString("status"));

        pay.findViewById(R.id.weixin).performClick();
        pay.findViewById(R.id.pay).performClick();
        toPayment = waitForStarted(pay);
        assertEquals("wx", new JSONObject(toPayment.getStringExtra(
                "com.pingplusplus.android.PaymentActivity.CHARGE")).getString("channel"));
        // Must be set before pay builds PaymentActivity, so that activity returns a success
        // result.
        PaymentActivity.answerForTests("success");
        assertEquals("已成功支付，具体结果以后台入库为准。", pay(pay, toPayment));
        assertTrue(pay.isFinishing());
        // A successful payment finishes the screen and raises the global order-refresh flag.
        assertTrue(Global.refreshOrder);
    }

    @Test
    public void sendsPrivateOrderToCourierAndPays() throws Exception {
        // The exact bytes written here are compared with the server's copy of the uploaded file
        // below.
        File voice = new File(app.getCacheDir(), "q.amr");
        write(voice, "#!AMR voice");
        Intent in = new Intent(app, PrivateHelpActivity.class).putExtra("bundle", new Bundle())
                .putExtra("courierId", "101").putExtra("path", voice.getPath()).putExtra("length", "5");
        PrivateHelpActivity form = Robolectric.buildActivity(PrivateHelpActivity.class, in).setup().get();
        // A path in the intent makes the form show the recording panel at start.
        assertEquals(View.VISIBLE, form.findViewById(R.id.recording_container).getVisibility());
        ((EditText) form.findViewById(R.id.subject)).setText("问个问题");
        chooseTime(form);
        form.findViewById(R.id.address).performClick();
        Intent toAddress = startedForResult(form);
        Position pos = new Position();
        pos.address = "中山五路1号";
        // A Position carrying only an address is fed straight back, so the address screen is
        // skipped.
        shadowOf(form).receiveResult(toAddress, Activity.RESULT_OK, new Intent().putExtra("position", pos));
        ((EditText) form.findViewById(R.id.reward)).setText("2");
        // A reward of 2 is rejected and 5 is accepted, so the lower bound of 5 is inclusive.
        form.findViewById(R.id.pay).performClick();
        assertEquals("悬赏金额必须在 5 到 500 元之间！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.reward)).setText("5");
        form.findViewById(R.id.pay).performClick();
        Intent toPayment = waitForStarted(form);
        assertEquals(app.getPackageName() + ".wxapi.WXPayEntryActivity", toPayment.getComponent().getClassName());
        // The created order is read through reflection from the form's private "order" field.
        String orderId = ((Order) ReflectionHelpers.getField(form, "order")).id;
        JSONObject kept = serverOrder(orderId);
        assertEquals("4", kept.getString("orderType"));
        assertEquals("101", kept.getJSONObject("courier").getString("id"));
        assertEquals("5", kept.getString("length"));
        // A reward of "5" is kept as the price "5.00".
        assertEquals("5.00", kept.getString("price"));
        // Downloading the server's file URL returns the same text that was written, which shows
        // the voice clip was uploaded unchanged.
        assertEquals("#!AMR voice", HttpUtils.downloadToString(kept.getString("file"), null, "f"));
        assertEquals("用户取消了支付！", pay(form, toPayment));
    }

    @Test
    public void privateOrderVoiceThatWillNotPlayKeepsThePlayIcon() throws Exception {
        File voice = new File(app.getCacheDir(), "q.amr");
        write(voice, "#!AMR voice");   // no player can open it here
        Intent in = new Intent(app, PrivateHelpActivity.class).putExtra("bundle", new Bundle())
                .putExtra("courierId", "101").putExtra("path", voice.getPath()).putExtra("length", "5");
        PrivateHelpActivity form = Robolectric.buildActivity(PrivateHelpActivity.class, in).setup().get();
        ImageView play = form.findViewById(R.id.play);
        // The player can't open the file, so the toggle stays on the play icon.
        play.performClick();
        assertEquals(R.mipmap.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();   // tried afresh, not resumed
        assertEquals(R.mipmap.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Registers a 5000 ms clip with no preparation delay for this path, so the shadow player
        // can now open and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        play.performClick();   // once it plays, the toggle shows pause
        assertEquals(R.mipmap.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    // ------------------------------------------------------------------ helpers

    private static void touch(View v, int action) {
        // Down time and event time are both set to now; the point (10, 10) with meta state 0 is
        // enough for the view's touch listener.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** Plays the microphone for the recorder of the screen: writes the clip and lets the seconds pass. */
    private static String speakFor(Object screen, int seconds) throws Exception {
        // The screen must have a voiceRecorder field; its file path is read through reflection and
        // written to, so the clip exists with content before release.
        Object recorder = ReflectionHelpers.getField(screen, "voiceRecorder");
        String path = ReflectionHelpers.callInstanceMethod(recorder, "getVoiceFilePath");
        write(new File(path), "#!AMR");
        // Advances the main looper clock by the given seconds plus 200 ms, so timers posted by the
        // recorder fire; for example 2 seconds gives 2200 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 200));
        return path;
    }

    private static Intent startedForResult(Activity a) {
        // Robolectric records a for-result start in both queues; popping the plain queue stops
        // later waitForStarted calls from seeing this intent.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private static void write(File f, String s) throws Exception {
        // try-with-resources closes the stream; an existing file is overwritten.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(s.getBytes("UTF-8"));
        }
    }

    private void locateAt(double lat, double lon, String line, String city, String district) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        // The fix is set on the LocationManager reached through BMap's own context, because that
        // is the manager BMap queries.
        Context ctx = ReflectionHelpers.getField(BMap.getInstance(), "context");
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, line);
        a.setLocality(city);
        a.setSubLocality(district);
        // The geocoder returned by LocationClient answers any reverse lookup with this single
        // address.
        shadowOf(LocationClient.geocoder(app)).setFromLocation(Arrays.asList(a));
    }

    private static void chooseTime(Activity a) {
        a.findViewById(R.id.time).performClick();
        // Accepts whatever the time dialog has preset; the pattern then requires a full date and a
        // whole hour.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(text(a, R.id.time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:00"));
    }

    private static void submit(HelpActivity help) {
        help.findViewById(R.id.submit).performClick();
    }

    /**
     * Runs the payment component (the billing stand-in) with the intent, hands its answer back to the
     * screen, and gives the toast it shows.
     */
    public static String pay(Activity screen, Intent toPayment) {
        // Copies the payment intent with its extras and points the copy at PaymentActivity so the
        // component can run.
        Intent component = new Intent(toPayment).setClass(RuntimeEnvironment.getApplication(), PaymentActivity.class);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, component).setup().get();
        // The component's result code and data reach the screen as the answer to the original
        // request.
        shadowOf(screen).receiveResult(toPayment, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        return ShadowToast.getTextOfLatestToast();
    }

    private JSONObject serverOrder(String id) throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("access-token", Global.user.accessToken);
        // The {id} placeholder is replaced with the order id, and only the reply's "data" object
        // is returned.
        return new JSONObject(HttpUtils.httpGet(Urls.orderDetail.replace("{id}", id), p, null, "o").json)
                .getJSONObject("data");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ArrayList<String> items(GridView grid) {
        ArrayList<String> list = new ArrayList<>();
        // Each adapter item is cast to String, so this works only while the grid's adapter holds
        // strings.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) list.add((String) grid.getAdapter().getItem(i));
        return list;
    }
}
