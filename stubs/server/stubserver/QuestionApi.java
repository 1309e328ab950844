// Part of the replacement of the app's API server (which can't be had): questions and answers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import stubserver.ApiServer.Req;
import stubserver.Store.Account;
import stubserver.Store.Ask;
import stubserver.Store.Charge;

/**
 * Paid questions to service providers ("问答"): status 20 waiting, 30 answered, 40 rejected.
 * Providers answer in their own app; the seed holds answered and rejected ones. Other people may
 * "peep" at an answer for a small fee (v1/dn-peeps); isPeep is 20 when the viewer may see it.
 */
class QuestionApi {

    private final Store s;

    QuestionApi(ApiServer api, Store s) {
        this.s = s;
        api.route("GET", "v1/dn-asks", this::list);        // Has/No/HasRejected, Topic, AnswerListFragment
        api.route("POST", "v1/dn-asks", this::create);
        api.route("GET", "v1/dn-asks/{id}/comments", r -> PostApi.commentPage(r, s, s.askComments, ask(r.id(0)).id)); // AskDetailActivity
        api.route("POST", "v1/dn-asks/{id}/comment", r -> PostApi.addComment(r, s, s.askComments, ask(r.id(0)).id));  // AskDetailActivity
        api.route("POST", "v1/dn-peeps", this::peep);      // AskDetailActivity, TopicFragment, AnswerListFragment
    }

    private boolean maySee(Ask a, Account viewer) {
        return viewer != null && (viewer.id == a.userId || viewer.id == a.courierId || a.isOpen == 1
                || Store.find(s.peeps, p -> p.userId == viewer.id && p.askId == a.id) != null);
    }

    JsonObject askView(Ask a, Account viewer) {
        Account asker = s.account(a.userId), courier = s.account(a.courierId);
        boolean answered = a.status == 30;
        JsonObject j = new JsonObject();
        j.addProperty("id", a.id);
        j.addProperty("userId", a.userId);
        j.addProperty("courierId", a.courierId);
        j.addProperty("status", a.status);
        j.addProperty("name", a.name);
        j.addProperty("price", a.price);
        j.addProperty("peepPrice", s.setting("peepPrice"));
        j.addProperty("qTime", a.qTime);
        j.addProperty("aTime", answered || a.status == 40 ? Store.nz(a.aTime) : "");
        j.addProperty("file", answered ? Store.nz(a.file) : "");
        j.addProperty("timeLength", answered ? Store.nz(a.timeLength) : "");
        JsonArray q = new JsonArray(), ans = new JsonArray();
        a.nameImg.forEach(q::add);
        if (answered) {
            a.fileImg.forEach(ans::add);
        }
        j.add("nameImg", q);
        j.add("fileImg", ans);
        j.addProperty("reason", a.status == 40 ? Store.nz(a.reason) : "");
        j.addProperty("userhead", asker == null ? "" : Store.nz(asker.avatar));
        j.addProperty("nickname", asker == null ? "" : Store.nz(asker.nickname));
        j.addProperty("courierHead", courier == null ? "" : Store.nz(courier.avatar));
        j.addProperty("answererHead", courier == null ? "" : Store.nz(courier.avatar));
        j.addProperty("courierName", courier == null ? "" : Store.nz(courier.nickname));
        j.addProperty("isPeep", answered && maySee(a, viewer) ? 20 : 10);
        j.addProperty("peepNum", a.peepNum);
        j.addProperty("isOpen", a.isOpen);
        return j;
    }

    private Ask ask(int id) {
        Ask a = Store.find(s.asks, x -> x.id == id);
        if (a == null) {
            throw ApiServer.notFound("问题不存在");
        }
        return a;
    }

    /** With courierId: that provider's; with keyword: everyone's matching; else the viewer's own. */
    private JsonElement list(Req r) {
        int status = r.i("status", 0), courierId = r.i("courierId", 0);
        String keyword = r.p("keyword", "");
        boolean mine = courierId == 0 && keyword.isEmpty();
        Account viewer = mine ? r.user() : r.optUser();
        List<Ask> list = Store.filter(s.asks, a -> (status == 0 || a.status == status)
                && (!mine || a.userId == viewer.id)
                && (courierId == 0 || a.courierId == courierId)
                && (keyword.isEmpty() || a.name.contains(keyword)));
        return r.page(Store.newestFirst(list, a -> a.qTime, a -> a.id), a -> askView(a, viewer));
    }

    private JsonElement create(Req r) {
        Account me = r.user();
        Account c = s.account(r.i("courierId", 0));
        if (c == null || !c.courier) {
            throw ApiServer.fail("请选择要提问的大拿");
        }
        String name = r.need("name", "问题内容");
        if (name.length() > 200) {
            throw ApiServer.fail("问题不能超过200字");
        }
        double price = Store.parse(c.qaPrice, -1);
        if (price < 0.01) {
            throw ApiServer.fail("悬赏金额不正确");
        }
        Ask a = new Ask();
        a.id = Store.nextId(s.asks, x -> x.id);
        a.userId = me.id;
        a.courierId = c.id;
        a.status = 20;
        a.name = name;
        a.price = Store.money(price);
        a.qTime = Store.now();
        s.asks.add(a);
        return ApiServer.ok("提问成功", askView(a, me));
    }

    private JsonElement peep(Req r) {
        Account me = r.user();
        Ask a = ask(Integer.parseInt(r.need("askId", "问题")));
        if (a.status != 30) {
            throw ApiServer.fail("该问题还没有回答");
        }
        if (maySee(a, me)) {
            throw ApiServer.fail("您已经可以查看该回答");
        }
        double price = Store.parse(s.setting("peepPrice"), 0);
        Charge c = s.newCharge("peep", a.id, me, price, r.p("paymentId", ""), "偷看问答#" + a.id);
        JsonObject d = new JsonObject();
        d.addProperty("chargeId", c.id);
        d.addProperty("payParams", s.chargeJson(c));
        d.addProperty("paid", c.paid);
        d.addProperty("askId", a.id);
        d.addProperty("price", Store.money(price));
        return ApiServer.ok(c.paid ? "支付成功" : "ok", d);
    }
}
