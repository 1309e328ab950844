// Part of the replacement of the app's API server (which can't be had): orders.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import stubserver.ApiServer.Req;
import stubserver.ApiServer.Upload;
import stubserver.Store.Account;
import stubserver.Store.AfterSale;
import stubserver.Store.AfterSaleLog;
import stubserver.Store.Charge;
import stubserver.Store.Order;
import stubserver.Store.Ticket;

/**
 * Orders of the signed-in user. Status: 10 unpaid, 20 paid/waiting for a taker, 30 taken,
 * 40 on the way, 50 delivered, 60 cancelled, 70 done (names in the seed's settings.orderStatus).
 * Couriers move orders along in their own app; here the seed holds orders they already moved.
 */
class OrderApi {

    private final Store s;

    OrderApi(ApiServer api, Store s) {
        this.s = s;
        api.route("GET", "orders", this::list);                       // OrderFragment (status -1/70/60, page)
        api.route("POST", "orders", r -> create(r, false));           // HelpActivity (multipart)
        api.route("POST", "v1/orders", r -> create(r, true));         // a private order to one courierId
        api.route("GET", "orders/{id}", this::detail);                // OrderDetailActivity, OrderFinishActivity
        api.route("PUT|POST", "orders/{id}/cancel", this::cancel);    // OrderDetailActivity
        api.route("PUT|POST", "orders/{id}/confirm", this::confirm);  // OrderDetailActivity
        api.route("PUT|POST", "orders/{id}/up", r -> rate(r, 1));     // OrderFinishActivity
        api.route("PUT|POST", "orders/{id}/down", r -> rate(r, -1));  // OrderFinishActivity
        api.route("POST", "orders/{id}/aftersale", this::applyAfterSale); // AfterSaleActivity
        api.route("GET", "orders/{id}/aftersale", this::afterSale);   // AfterSaleDetailActivity
        api.route("POST|PUT", "orders/{id}/pay", this::pay);
        api.route("POST|PUT", "v1/orders/{id}/pay", this::pay);
    }

    JsonObject orderView(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("id", "" + o.id);
        j.addProperty("sn", o.sn);
        j.addProperty("createTime", o.createTime);
        j.addProperty("userId", "" + o.userId);
        j.addProperty("orderType", o.orderType);
        j.addProperty("orderTypeName", Store.nz(s.setting("orderTypes." + o.orderType)));
        j.addProperty("name", Store.nz(o.name));
        j.addProperty("price", o.price);
        j.addProperty("bookTime", o.bookTime);
        j.addProperty("note", Store.nz(o.note));
        j.addProperty("file", Store.nz(o.file));
        j.addProperty("length", Store.nz(o.length));
        j.addProperty("status", o.status);
        j.addProperty("statusName", Store.nz(s.setting("orderStatus." + o.status)));
        for (String f : new String[]{"shipperName", "shipperPhone", "shipperAddress", "shipperLat", "shipperLon",
                "deliveryName", "deliveryPhone", "deliveryAddress", "deliveryLat", "deliveryLon",
                "itemType", "itemPrice", "weight"}) {
            try {
                j.addProperty(f, Store.nz((String) Order.class.getField(f).get(o)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Store.ItemType type = Store.find(s.itemTypes, t -> ("" + t.id).equals(o.itemType));
        j.addProperty("itemTypeName", type == null ? "" : type.name);
        double d = "1".equals(o.orderType) ? Store.distance(Store.parse(o.shipperLat, 0), Store.parse(o.shipperLon, 0),
                Store.parse(o.deliveryLat, 0), Store.parse(o.deliveryLon, 0)) : 0;
        j.addProperty("distance", Math.round(d));
        JsonArray images = new JsonArray();
        o.images.forEach(images::add);
        j.add("images", images);
        j.addProperty("isAftersale", o.isAftersale);
        j.addProperty("score", o.score);
        j.addProperty("evaluate", o.score != 0 ? 1 : 0);
        Account c = o.courierId == 0 ? null : s.account(o.courierId);
        if (c != null) {
            JsonObject cj = new JsonObject();
            cj.addProperty("id", "" + c.id);
            cj.addProperty("name", c.nickname);
            cj.addProperty("phone", c.phone);
            cj.addProperty("image", c.avatar);
            cj.addProperty("ups", "" + c.ups);
            cj.addProperty("downs", "" + c.downs);
            cj.addProperty("ordersCount", "" + c.ordersCount);
            cj.addProperty("reachDistance", Math.round(Store.distance(c.lat, c.lon,
                    Store.parse(o.shipperLat, c.lat), Store.parse(o.shipperLon, c.lon))));
            j.add("courier", cj);
        }
        return j;
    }

    private Order own(Req r) {
        Account me = r.user();
        int id = r.id(0);
        Order o = Store.find(s.orders, x -> x.id == id && x.userId == me.id);
        if (o == null) {
            throw ApiServer.notFound("订单不存在");
        }
        return o;
    }

    private JsonElement list(Req r) {
        Account me = r.user();
        String status = r.p("status", "");
        List<Order> mine = Store.filter(s.orders, o -> o.userId == me.id && (status.isEmpty()
                || ("-1".equals(status) ? !"60".equals(o.status) && !"70".equals(o.status) : status.equals(o.status))));
        return r.page(Store.newestFirst(mine, o -> o.createTime, o -> o.id), this::orderView);
    }

    private JsonElement create(Req r, boolean isPrivate) {
        Account me = r.user();
        Order o = new Order();
        o.orderType = r.p("orderType", isPrivate ? "4" : "2");
        if (s.setting("orderTypes." + o.orderType) == null) {
            throw ApiServer.fail("订单类型不正确");
        }
        if (isPrivate) {
            int courierId = Integer.parseInt(r.need("courierId", "服务者"));
            Account c = s.account(courierId);
            if (c == null || !c.courier) {
                throw ApiServer.fail("服务者不存在");
            }
            o.courierId = c.id;
            o.isPrivate = true;
        }
        o.name = r.need("name", "标题");
        if (o.name.length() > 10) {
            throw ApiServer.fail("标题必须在 10 字以内！");
        }
        o.bookTime = r.need("bookTime", "服务时间");
        double price = Store.parse(r.need("price", "金额"), -1);
        if (price < 0.01) {
            throw ApiServer.fail("金额不正确");
        }
        o.price = Store.money(price);
        o.shipperAddress = r.need("shipperAddress", "地址");
        o.shipperLat = r.p("shipperLat", "");
        o.shipperLon = r.p("shipperLon", "");
        o.shipperName = r.p("shipperName", Store.nz(me.realName));
        o.shipperPhone = r.p("shipperPhone", me.phone);
        o.note = r.p("note", "");
        o.length = r.p("length", "");
        List<Upload> voice = r.uploads("file");
        o.file = voice.isEmpty() ? "" : s.saveUpload(voice.get(0), "voice");
        for (Upload img : r.uploads("fileImg[]")) {
            o.images.add(s.saveUpload(img, "order"));
        }
        if (o.note.isEmpty() && o.file.isEmpty()) {
            throw ApiServer.fail("需求内容不能为空");
        }
        if (o.note.length() > 200) {
            throw ApiServer.fail("需求内容必须在 200 字以内！");
        }
        o.id = Store.nextId(s.orders, x -> x.id);
        o.userId = me.id;
        o.status = "10";
        o.createTime = Store.now();
        o.sn = "KD" + Store.now().replaceAll("\\D", "") + String.format("%04d", s.random.nextInt(10000));
        s.orders.add(o);
        return ApiServer.ok("下单成功", orderView(o));
    }

    private JsonElement detail(Req r) {
        return ApiServer.ok("ok", orderView(own(r)));
    }

    private JsonElement cancel(Req r) {
        Order o = own(r);
        if (!"10".equals(o.status) && !"20".equals(o.status)) {
            throw ApiServer.fail("订单已被接单，不能取消");
        }
        Account me = r.user();
        boolean paid = "20".equals(o.status);   // paid: the money goes back to the balance
        if (paid) {
            me.balance += Store.parse(o.price, 0);
        }
        o.status = "60";
        s.addMessage(me.id, "订单已取消", "您的订单" + o.sn + "已取消。" + (paid ? o.price + "元已退回您的余额。" : ""));
        String msg = paid ? "订单已取消，" + o.price + "元已退回余额" : "订单已取消";
        return ApiServer.ok(msg, orderView(o));
    }

    private JsonElement confirm(Req r) {
        Order o = own(r);
        boolean canConfirm = "50".equals(o.status)
                || "30".equals(o.status) && ("2".equals(o.orderType) || "4".equals(o.orderType));
        if (!canConfirm || o.isAftersale) {
            throw ApiServer.fail("当前订单状态不能确认完成");
        }
        o.status = "70";
        Account c = s.account(o.courierId);
        if (c != null) {
            c.ordersCount++;
            c.balance += Store.parse(o.price, 0);
        }
        JsonObject d = orderView(o);
        JsonElement gift = s.settings.get("confirmRedPaper");
        if (gift != null) {                // a coupon for finishing an order ("红包")
            Ticket t = new Ticket();
            t.id = Store.nextId(s.tickets, x -> x.id);
            t.userId = o.userId;
            t.name = s.setting("confirmRedPaper.name");
            t.value = s.setting("confirmRedPaper.value");
            t.minValue = s.setting("confirmRedPaper.minValue");
            t.date = Store.now().substring(0, 10);
            t.endTime = Store.format(new Date(System.currentTimeMillis()
                    + (long) s.settingNumber("confirmRedPaper.days") * 86400000L));
            s.tickets.add(t);
            d.addProperty("award", (int) Math.round(Store.parse(t.value, 0) * 100));
            d.addProperty("shareText", s.setting("share.shareText"));
            d.addProperty("regUrl", regUrl(r.user(), "1"));
        }
        s.addMessage(o.userId, "订单已完成", "您的订单" + o.sn + "已确认完成，费用已支付给接单者。");
        return ApiServer.ok("订单已完成", d);
    }

    String regUrl(Account me, String type) {
        return s.setting("share.regUrl").replace("{uid}", "" + me.id).replace("{type}", type);
    }

    private JsonElement rate(Req r, int score) {
        Order o = own(r);
        if (!"70".equals(o.status)) {
            throw ApiServer.fail("订单未完成，不能评价");
        }
        if (o.score != 0) {
            throw ApiServer.fail("该订单已评价");
        }
        o.score = score;
        Account c = s.account(o.courierId);
        if (c != null) {
            if (score > 0) c.ups++;
            else c.downs++;
        }
        return ApiServer.ok("评价成功", orderView(o));
    }

    JsonObject afterSaleView(AfterSale a) {
        JsonObject j = new JsonObject();
        j.addProperty("id", "" + a.id);
        j.addProperty("orderId", "" + a.orderId);
        j.addProperty("price", a.price);
        j.addProperty("statusName", a.statusName);
        j.addProperty("reasonType", "" + a.reasonType);
        j.addProperty("reason", Store.nz(a.reason));
        j.addProperty("createTime", a.createTime);
        JsonArray logs = new JsonArray();
        for (AfterSaleLog l : a.logs) {
            JsonObject lj = new JsonObject();
            lj.addProperty("id", "" + l.id);
            lj.addProperty("aftersaleId", "" + l.aftersaleId);
            lj.addProperty("content", l.content);
            lj.addProperty("createTime", l.createTime);
            logs.add(lj);
        }
        j.add("logs", logs);
        return j;
    }

    private JsonElement applyAfterSale(Req r) {
        Order o = own(r);
        if (o.isAftersale) {
            throw ApiServer.fail("该订单已申请过退款");
        }
        if (!List.of("30", "40", "50").contains(o.status)) {
            throw ApiServer.fail("当前订单状态不能申请退款");
        }
        int reasonType = r.i("reasonType", 0);
        String reasonText = s.setting("afterSaleReasons." + reasonType);
        if (reasonText == null) {
            throw ApiServer.fail("请选择一个原因！");
        }
        String reason = r.p("reason", "");
        if (reason.length() > 200) {
            throw ApiServer.fail("退款说明不能超过 200 个字！");
        }
        AfterSale a = new AfterSale();
        a.id = Store.nextId(s.afterSales, x -> x.id);
        a.orderId = o.id;
        a.price = o.price;
        a.reasonType = reasonType;
        a.reason = reason;
        a.statusName = s.setting("afterSaleStatus.applied");
        a.createTime = Store.now();
        AfterSaleLog log = new AfterSaleLog();
        log.id = 1;
        log.aftersaleId = a.id;
        log.content = "您提交了退款申请，原因：" + reasonText + (reason.isEmpty() ? "" : "；说明：" + reason);
        log.createTime = a.createTime;
        a.logs.add(log);
        s.afterSales.add(a);
        o.isAftersale = true;
        s.addMessage(o.userId, "退款申请已提交", "您的订单" + o.sn + "已申请退款，退款金额" + o.price + "元。");
        return ApiServer.ok("退款申请已提交", afterSaleView(a));
    }

    private JsonElement afterSale(Req r) {
        Order o = own(r);
        AfterSale a = Store.find(s.afterSales, x -> x.orderId == o.id);
        if (a == null) {
            throw ApiServer.fail("该订单没有售后记录");
        }
        return ApiServer.ok("ok", afterSaleView(a));
    }

    private JsonElement pay(Req r) {
        Order o = own(r);
        if (!"10".equals(o.status)) {
            throw ApiServer.fail("订单已支付或已关闭");
        }
        Account me = r.user();
        String paymentId = r.p("paymentId", "");
        Charge c = s.newCharge("order", o.id, me, Store.parse(o.price, 0), paymentId, "订单" + o.sn);
        o.chargeId = c.id;
        JsonObject d = new JsonObject();
        d.addProperty("chargeId", c.id);
        d.addProperty("payParams", s.chargeJson(c));
        d.addProperty("paid", c.paid);
        d.add("order", orderView(o));
        return ApiServer.ok(c.paid ? "支付成功" : "ok", d);
    }
}
