/*
 * Shares a web page link to WeChat through the WeChat open SDK. The constructor creates and
 * registers the API object with APP_ID. share checks that WeChat is installed, builds a webpage
 * message with the app icon as its thumbnail, and sends it to a chat or to the timeline.
 */
package com.kd8341.microshipping.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kd8341.microshipping.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import newx.util.Utils;

/**
 * 微信分享：把一个网页链接发给微信好友或朋友圈
 */
public class WeiXin {

    /** The app's id on the WeChat open platform (its registration is not part of this tree). */
    public static final String APP_ID = "wx0000000000000000";

    private Activity act;
    private IWXAPI api;

    public WeiXin(Activity act) {
        this.act = act;
        api = WXAPIFactory.createWXAPI(act, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * @param timeline true 分享到朋友圈，false 分享给好友
     * @return 是否已交给微信
     */
    public boolean share(String title, String desc, String url, boolean timeline) {
        // Shows a toast and returns false without building anything if WeChat is missing.
        if (!api.isWXAppInstalled()) {
            Utils.showToast(act, "您还没有安装微信");
            return false;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        msg.description = desc;
        // Uses the launcher icon scaled to 100x100 as the thumbnail. If decoding fails, the
        // message is sent without a thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(act.getResources(), R.mipmap.ic_launcher);
        if (thumb != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 100, 100, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction tag differ from the one before.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }
}
