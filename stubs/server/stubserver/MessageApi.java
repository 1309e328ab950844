// Part of the replacement of the app's API server (which can't be had): messages and account extras.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import stubserver.ApiServer.Req;
import stubserver.Store.Account;
import stubserver.Store.Award;
import stubserver.Store.Notice;
import stubserver.Store.Ticket;

/**
 * Messages (the user's own) and announcements (everyone's) with their unread counts, feedback,
 * the invitation pages (share-money, share-url, award), coupons (red-paper) and the version check.
 */
class MessageApi {

    private final Store s;

    MessageApi(ApiServer api, Store s) {
        this.s = s;
        api.route("GET", "messages", this::messages);                // MsgActivity type 1
        api.route("GET", "messages/count", this::messageCount);      // MainActivity, MsgFragment (time)
        api.route("GET", "announcements", this::announcements);      // MsgActivity type 2
        api.route("GET", "announcements/count", this::announcementCount); // MsgFragment (time)
        api.route("POST", "feedbacks", this::feedback);              // FeedBackActivity
        api.route("GET", "user/share-money", this::shareMoney);      // InviteActivity
        api.route("GET", "user/share-url", this::shareUrl);          // ShareActivity (type)
        api.route("GET", "award", this::awards);                     // InviteListActivity (RewardList)
        api.route("GET", "red-paper", this::tickets);                // TicketActivity (page, price)
        api.route("GET", "version", this::version);                  // MainActivity, AboutUsActivity, LoginActivity
    }

    private static JsonObject noticeView(Notice n) {
        JsonObject j = new JsonObject();
        j.addProperty("id", "" + n.id);
        j.addProperty("title", n.title);
        j.addProperty("content", n.content);
        j.addProperty("createTime", n.createTime);
        return j;
    }

    private JsonElement messages(Req r) {
        Account me = r.user();
        List<Notice> mine = Store.filter(s.messages, m -> m.userId == me.id);
        return r.page(Store.newestFirst(mine, m -> m.createTime, m -> m.id), MessageApi::noticeView);
    }

    private JsonElement announcements(Req r) {
        return r.page(Store.newestFirst(s.announcements, m -> m.createTime, m -> m.id), MessageApi::noticeView);
    }

    /** How many were created after "time" (the app keeps the time it last opened the list). */
    private static JsonElement count(Req r, List<Notice> list) {
        String since = r.p("time", "");
        JsonObject d = new JsonObject();
        d.addProperty("count", Store.filter(list, n -> n.createTime.compareTo(since) > 0).size());
        return ApiServer.ok("ok", d);
    }

    private JsonElement messageCount(Req r) {
        Account me = r.user();
        return count(r, Store.filter(s.messages, m -> m.userId == me.id));
    }

    private JsonElement announcementCount(Req r) {
        return count(r, s.announcements);
    }

    private JsonElement feedback(Req r) {
        Account me = r.user();
        int type = r.i("type", 0);
        if (type < 1 || type > 3) {
            throw ApiServer.fail("请选择一个类型！");
        }
        String content = r.need("content", "内容");
        if (content.length() > 200) {
            throw ApiServer.fail("不能超过200字哦");
        }
        Store.Feedback f = new Store.Feedback();
        f.id = Store.nextId(s.feedbacks, x -> x.id);
        f.userId = me.id;
        f.type = type;
        f.content = content;
        f.createTime = Store.now();
        s.feedbacks.add(f);
        JsonObject d = new JsonObject();
        d.addProperty("id", "" + f.id);
        d.addProperty("createTime", f.createTime);
        return ApiServer.ok("提交成功", d);
    }

    private JsonElement shareMoney(Req r) {
        r.user();
        JsonObject d = new JsonObject();
        d.addProperty("userMoney", s.setting("share.userMoney"));
        d.addProperty("courierMoney", s.setting("share.courierMoney"));
        return ApiServer.ok("ok", d);
    }

    private JsonElement shareUrl(Req r) {
        Account me = r.user();
        String type = r.p("type", "1");
        JsonObject d = new JsonObject();
        d.addProperty("shareText", s.setting("share.shareText"));
        d.addProperty("desc", s.setting("share.desc"));
        d.addProperty("regUrl", s.setting("share.regUrl").replace("{uid}", "" + me.id).replace("{type}", type));
        return ApiServer.ok("ok", d);
    }

    private JsonElement awards(Req r) {
        Account me = r.user();
        List<Award> mine = Store.newestFirst(Store.filter(s.awards, a -> a.userId == me.id), a -> a.createTime, a -> a.id);
        double total = 0;
        for (Award a : mine) {
            total += Store.parse(a.award, 0);
        }
        JsonArray page = r.page(mine, a -> {
            JsonObject j = new JsonObject();
            j.addProperty("sendName", a.sendName);
            j.addProperty("award", a.award);
            j.addProperty("awardType", a.awardType);
            j.addProperty("createTime", a.createTime);
            return j;
        });
        JsonObject o = new JsonObject();       // the RewardList shape: {total, data:[...]}
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        o.addProperty("total", Store.money(total));
        o.add("data", page);
        return o;
    }

    /** 0 unused, 1 used, 2 expired. */
    private static int used(Ticket t) {
        return t.used == 1 ? 1 : Store.now().compareTo(t.endTime) > 0 ? 2 : 0;
    }

    private JsonElement tickets(Req r) {
        Account me = r.user();
        String price = r.p("price", null);       // picking a coupon for a payment: only usable ones
        List<Ticket> mine = Store.filter(s.tickets, t -> t.userId == me.id && (price == null
                || used(t) == 0 && Store.parse(t.minValue, 0) <= Store.parse(price, 0)));
        mine.sort((a, b) -> used(a) != used(b) ? used(a) - used(b) : b.endTime.compareTo(a.endTime));
        return r.page(mine, t -> {
            JsonObject j = new JsonObject();
            j.addProperty("id", "" + t.id);
            j.addProperty("name", t.name);
            j.addProperty("minValue", t.minValue);
            j.addProperty("value", t.value);
            j.addProperty("endTime", t.endTime);
            j.addProperty("date", t.date);
            j.addProperty("used", used(t));
            return j;
        });
    }

    /** Compares dotted version names numerically ("2.10.0" > "2.9.1"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private JsonElement version(Req r) {
        String current = s.setting("version.version");
        boolean newer = compareVersions(current, r.p("version", "0")) > 0;
        JsonObject d = new JsonObject();
        d.addProperty("version", current);
        d.addProperty("content", s.setting("version.content"));
        d.addProperty("url", s.setting("version.url"));
        d.addProperty("forced", Boolean.parseBoolean(s.setting("version.forced")));
        JsonObject o = ApiServer.ok(newer ? "发现新版本" : "已是最新版本", d);
        o.addProperty("code", newer ? 1 : 0);   // the Version model: code 1 = an update is available
        o.addProperty("retcode", 0);
        return o;
    }
}
