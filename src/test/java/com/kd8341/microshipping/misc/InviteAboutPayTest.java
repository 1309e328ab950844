/*
 * Tests the invite, feedback, about and member-centre screens against the test server. Some tests
 * sign in first, and @After clears Global.user so that no signed-in user carries into the next
 * test. ShareDialog's private url field is read by reflection to check the shared link.
 * payFromPage calls the page's JavaScript bridge on a worker thread, the way a WebView would. It
 * then builds the payment activity from the resulting intent and hands that activity's result
 * back, so the reply the page receives can be checked.
 */
package com.kd8341.microshipping.misc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.ServerTestBase;
import com.kd8341.microshipping.activity.AboutUsActivity;
import com.kd8341.microshipping.activity.FeedBackActivity;
import com.kd8341.microshipping.activity.InviteActivity;
import com.kd8341.microshipping.activity.InviteListActivity;
import com.kd8341.microshipping.activity.MemberCenterActivity;
import com.kd8341.microshipping.activity.ShareActivity;
import com.kd8341.microshipping.dialog.ConfirmDialog;
import com.kd8341.microshipping.dialog.ConfirmHomeDialog;
import com.kd8341.microshipping.dialog.ShareDialog;
import com.kd8341.microshipping.jsinterface.JsInterface;
import com.kd8341.microshipping.model.Reward;
import com.kd8341.microshipping.util.Global;
import com.pingplusplus.android.PaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

public class InviteAboutPayTest extends ServerTestBase {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, including those that never sign in.
     */
    @After
    public void signOut() {
        Global.user = null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void inviteShowsMoneyListsRewardsAndSharesLink() throws Exception {
        signIn();
        final InviteActivity invite = Robolectric.buildActivity(InviteActivity.class,
                new Intent(ctx, InviteActivity.class)).setup().get();
        waitFor(() -> "5.00".equals(text(invite, R.id.user_reward)));
        assertEquals("10.00", text(invite, R.id.paonan_reward));

        invite.findViewById(R.id.list).performClick();
        final InviteListActivity list = Robolectric.buildActivity(InviteListActivity.class,
                shadowOf(invite).getNextStartedActivity()).setup().get();
        final ListView lv = list.findViewById(R.id.listView);
        waitFor(() -> MsgTicketTest.size(lv) == 3);
        assertEquals("20.00", text(list, R.id.total));
        assertEquals("186****0087", ((Reward) MsgTicketTest.adapter(lv).getItem(0)).sendName);

        invite.findViewById(R.id.user).performClick();
        Intent toShare = shadowOf(invite).getNextStartedActivity();
        assertEquals("1", toShare.getStringExtra("type"));
        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        assertEquals("邀请用户", text(share, R.id.title));
        // the header's "share" does nothing until the link has come
        waitFor(() -> {
            share.findViewById(R.id.textRight).performClick();
            return ShadowDialog.getLatestDialog() instanceof ShareDialog;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads the private field named url. Renaming that field breaks this test at runtime, not
        // at compile time.
        Field url = ShareDialog.class.getDeclaredField("url");
        url.setAccessible(true);
        // The link must end with this user's id and type 1, the same type the share intent
        // carried.
        assertTrue((String) url.get(d), ((String) url.get(d)).endsWith("inviter=" + Global.user.id + "&type=1"));
        d.findViewById(R.id.weixin).performClick();
        // Without WeChat installed, the share shows a toast and closes the dialog.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
    }

    @Test
    public void feedbackChecksTypeAndTextThenSends() {
        signIn();
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent(ctx, FeedBackActivity.class)).setup().get();
        a.findViewById(R.id.submit).performClick();
        assertEquals("请选择一个类型！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.type2).performClick();
        ((EditText) a.findViewById(R.id.note)).setText("   ");
        a.findViewById(R.id.submit).performClick();
        assertEquals("内容不能为空哦", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.note)).setText("下单页面希望能保存常用地址");
        a.findViewById(R.id.submit).performClick();
        waitFor(a::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionOffersUpdateAndDialsService() {
        // SettingActivity's "about" row: no extras, no sign-in needed
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class,
                new Intent(ctx, AboutUsActivity.class)).setup().get();
        // The version shown is the app's own, 1.0.0. Pressing update brings up the version-update
        // dialog, whose positive button opens the download page.
        assertEquals("V 1.0.0", text(a, R.id.version));

        a.findViewById(R.id.update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmHomeDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("版本更新", ((TextView) update.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) update.findViewById(R.id.message)).getText().toString().contains("同城"));
        update.findViewById(R.id.lay_positive).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://service.example/page/service-download", view.getDataString());

        // Dialing goes through a confirm dialog, and it starts ACTION_DIAL, not a direct call.
        a.findViewById(R.id.phone).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call instanceof ConfirmDialog);
        call.findViewById(R.id.positive).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    /** The page's pay(charge) goes to the payment component; its answer is handed to the page. */
    private String payFromPage(MemberCenterActivity a, String charge) throws Exception {
        // The bridge is the object registered under the name "android". pay runs on its own
        // thread, and join waits for it to return before any started intent is read.
        ShadowWebView web = shadowOf((android.webkit.WebView) a.findViewById(R.id.webview_member));
        final JsInterface bridge = (JsInterface) web.getJavascriptInterface("android");
        Thread t = new Thread(() -> bridge.pay(charge));   // the WebView's bridge thread
        t.start();
        t.join();
        Intent pay = waitForStarted(a);
        // The charge goes to the package's wxapi.WXPayEntryActivity unchanged, and the manifest
        // must declare that activity so the intent resolves.
        assertEquals(ctx.getPackageName() + ".wxapi.WXPayEntryActivity", pay.getComponent().getClassName());
        assertEquals(charge, pay.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
        assertNotNull(ctx.getPackageManager().resolveActivity(pay, 0));
        // Builds the payment activity from that intent, then hands its result code and data back
        // to MemberCenterActivity. The page is told the outcome through the last URL that the
        // activity loads.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        shadowOf(a).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        return web.getLastLoadedUrl();
    }

    @Test
    public void memberCentrePayTellsThePageTheUnpaidResult() throws Exception {
        // MyFragment's "member" row: no extras
        MemberCenterActivity a = Robolectric.buildActivity(MemberCenterActivity.class,
                new Intent(ctx, MemberCenterActivity.class)).setup().get();
        // The page's JavaScript learns the result as onPayFinish('cancel').
        assertEquals("https://member-center.example/salesAgent",
                shadowOf((android.webkit.WebView) a.findViewById(R.id.webview_member)).getLastLoadedUrl());
        assertEquals("javascript:onPayFinish('cancel')", payFromPage(a, "{\"id\":\"ch_1\",\"amount\":3000}"));
    }

    @Test
    public void memberCentreOpensOtherSitesInTheBrowser() {
        MemberCenterActivity a = Robolectric.buildActivity(MemberCenterActivity.class,
                new Intent(ctx, MemberCenterActivity.class)).setup().get();
        android.webkit.WebView web = a.findViewById(R.id.webview_member);
        // Returning true means the WebView does not load the link. The link opens in a browser
        // instead, and the WebView stays on the member-centre page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/a"));
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/a", browser.getDataString());
        assertEquals("https://member-center.example/salesAgent", shadowOf(web).getLastLoadedUrl());
    }
}
