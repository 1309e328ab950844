// Part of the replacement of the app's API server (which can't be had): posts, people, follows.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.ApiServer.Req;
import stubserver.Store.Account;
import stubserver.Store.Collect;
import stubserver.Store.Comment;
import stubserver.Store.Follow;
import stubserver.Store.Video;

/**
 * The feeds of posts by service providers ("大拿": videos and picture posts), their comments,
 * collections and follows, the categories, and the people search (dn-bases).
 */
class PostApi {

    private final Store s;

    PostApi(ApiServer api, Store s) {
        this.s = s;
        api.route("GET", "v1/dn-videos", this::feed);                        // First/Third/VideoListFragment
        api.route("GET", "v1/dn-videos/concern-list", this::followedFeed);   // SecondFragment
        api.route("GET", "v1/dn-videos/concern-user", this::followedUsers);  // MyConcernActivity
        api.route("GET", "v1/dn-video/collect-list", this::collectList);     // MyCollectActivity
        api.route("GET", "v1/dn-videos/{id}/check-operate", this::checkOperate); // PictureActivity, PlayVideoActivity
        api.route("GET", "v1/dn-videos/{id}/comments", this::comments);      // PictureActivity, PlayVideoActivity
        api.route("POST", "v1/dn-videos/{id}/comment", this::addComment);    // PictureActivity, PlayVideoActivity
        api.route("GET|POST", "v1/dn-videos/{id}/collect", this::toggleCollect); // collect / uncollect
        api.route("GET|POST", "v1/dn-videos/{id}/dn-concern", r -> toggleFollow(r, r.id(0))); // {userId}: MyConcernActivity, PictureActivity, PlayVideoActivity
        api.route("GET", "v1/dn-classes", this::categories);                 // HomeFragmentTest (drawer)
        api.route("GET", "v1/dn-bases", this::people);                       // UserFragment (search)
        api.route("GET", "v1/dn-bases/{id}/get-info", this::personInfo);
    }

    // ------------------------------------------------------------------ views

    private JsonObject posterUser(Account c) {
        s.ensureIm(c);
        JsonObject u = new JsonObject();
        u.addProperty("id", c.id);
        u.addProperty("status", c.status);
        u.addProperty("name", c.nickname);
        u.addProperty("head", Store.nz(c.avatar));
        u.addProperty("hxid", c.hxid);
        u.addProperty("hxpwd", c.hxpwd);
        return u;
    }

    private JsonObject posterInfo(Account c) {
        JsonObject i = new JsonObject();
        i.addProperty("nickname", c.nickname);
        i.addProperty("gender", c.gender);
        i.addProperty("summary", Store.nz(c.summary));
        i.addProperty("background", Store.nz(c.background));
        i.addProperty("userPost", Store.nz(c.userPost));
        i.addProperty("concern", "" + c.fans);
        i.addProperty("qaPrice", Store.nz(c.qaPrice));
        i.addProperty("jobPrice", Store.nz(c.jobPrice));
        return i;
    }

    /** A post as the feeds parse it by hand (FirstFragment, SecondFragment, MyCollectActivity, ...). */
    JsonObject postView(Video v, Account viewer) {
        Account c = s.account(v.userId);
        JsonObject j = new JsonObject();
        j.addProperty("id", v.id);
        j.addProperty("type", v.type);
        j.addProperty("typeid", v.typeid);
        j.addProperty("userId", v.userId);
        j.addProperty("city", v.city);
        j.addProperty("content", v.content);
        j.addProperty("fileImg", v.fileImg);
        j.addProperty("filePath", Store.nz(v.filePath));
        j.addProperty("imgWidth", v.imgWidth);
        j.addProperty("imgHeight", v.imgHeight);
        JsonArray imgs = new JsonArray();
        v.imgPath.forEach(imgs::add);
        j.add("imgPath", imgs);
        j.addProperty("playTimes", "" + v.playTimes);
        j.addProperty("collect", "" + v.collect);
        j.addProperty("concern", s.follows(viewer, v.userId) ? "1" : "0");
        j.addProperty("isCollect", s.collected(viewer, v.id) ? "1" : "0");
        j.addProperty("commentCount", Store.filter(s.videoComments, x -> x.targetId == v.id).size());
        j.addProperty("createTime", v.createTime);
        j.add("user", posterUser(c));
        j.add("info", posterInfo(c));
        return j;
    }

    /** A person as UserFragment and MyConcernActivity parse it. */
    JsonObject personView(Account c, Account viewer) {
        s.ensureIm(c);
        JsonObject j = new JsonObject();
        j.addProperty("userId", c.id);
        j.addProperty("nickname", c.nickname);
        j.addProperty("status", c.status);
        j.addProperty("userhead", Store.nz(c.avatar));
        j.addProperty("gender", c.gender);
        j.addProperty("summary", Store.nz(c.summary));
        j.addProperty("background", Store.nz(c.background));
        j.addProperty("userPost", Store.nz(c.userPost));
        j.addProperty("qaPrice", Store.nz(c.qaPrice));
        j.addProperty("jobPrice", Store.nz(c.jobPrice));
        j.addProperty("concern", "" + c.fans);
        int collected = 0;
        for (Video v : s.videos) {
            if (v.userId == c.id) {
                collected += v.collect;
            }
        }
        j.addProperty("collect", "" + collected);
        j.addProperty("provinceId", Store.nz(c.province));
        j.addProperty("cityId", Store.nz(c.city));
        j.addProperty("regionsId", Store.nz(c.district));
        j.addProperty("isConcern", s.follows(viewer, c.id) ? "1" : "0");
        JsonObject im = new JsonObject();
        im.addProperty("hxid", c.hxid);
        im.addProperty("hxpwd", c.hxpwd);
        j.add("courier", im);
        return j;
    }

    private static JsonObject comment(Store s, Comment c) {
        Account a = s.account(c.userId);
        JsonObject j = new JsonObject();
        j.addProperty("id", c.id);
        j.addProperty("content", c.content);
        j.addProperty("createTime", c.createTime);
        JsonObject u = new JsonObject();
        u.addProperty("id", c.userId);
        u.addProperty("name", a == null ? "" : Store.nz(a.nickname));
        u.addProperty("head", a == null ? "" : Store.nz(a.avatar));
        j.add("user", u);
        return j;
    }

    /** Comments of a video or a question, newest first (shared with QuestionApi). */
    static JsonElement commentPage(Req r, Store s, List<Comment> all, int targetId) {
        List<Comment> list = Store.filter(all, c -> c.targetId == targetId);
        return r.page(Store.newestFirst(list, c -> c.createTime, c -> c.id), c -> comment(s, c));
    }

    static JsonElement addComment(Req r, Store s, List<Comment> all, int targetId) {
        Account me = r.user();
        String content = r.need("content", "评论内容");
        if (content.length() > 500) {
            throw ApiServer.fail("评论不能超过500字");
        }
        Comment c = new Comment();
        c.id = Store.nextId(all, x -> x.id);
        c.targetId = targetId;
        c.userId = me.id;
        c.content = content;
        c.createTime = Store.now();
        all.add(c);
        return ApiServer.ok("评论成功", comment(s, c));
    }

    // ------------------------------------------------------------------ posts

    private Video video(int id) {
        Video v = Store.find(s.videos, x -> x.id == id);
        if (v == null) {
            throw ApiServer.notFound("内容不存在");
        }
        return v;
    }

    private static boolean typeMatches(Req r, Video v) {
        int typeid = r.i("typeid", -1);
        return typeid < 0 || v.typeid == typeid;
    }

    private JsonElement feed(Req r) {
        Account viewer = r.optUser();
        String city = r.p("city", "");
        int courierId = r.i("courierId", 0);
        List<Video> list = Store.filter(s.videos, v -> typeMatches(r, v)
                && (city.isEmpty() || city.equals(v.city))
                && (courierId == 0 || v.userId == courierId));
        return r.page(Store.newestFirst(list, v -> v.createTime, v -> v.id), v -> postView(v, viewer));
    }

    private JsonElement followedFeed(Req r) {
        Account me = r.user();
        List<Video> list = Store.filter(s.videos, v -> s.follows(me, v.userId) && typeMatches(r, v));
        JsonArray page = r.page(Store.newestFirst(list, v -> v.createTime, v -> v.id), v -> postView(v, me));
        JsonArray groups = new JsonArray();      // SecondFragment reads [{"courierId":[posts]}]
        if (page.size() > 0) {
            JsonObject group = new JsonObject();
            group.add("courierId", page);
            groups.add(group);
        }
        return groups;
    }

    private JsonElement followedUsers(Req r) {
        Account me = r.user();
        List<Follow> mine = Store.filter(s.follows, f -> f.userId == me.id);
        Collections.reverse(mine);               // latest follow first
        return r.page(mine, f -> {
            JsonObject j = new JsonObject();
            j.add("courierId", personView(s.account(f.courierId), me));
            return j;
        });
    }

    private JsonElement collectList(Req r) {
        Account me = r.user();
        List<Collect> mine = Store.filter(s.collects, c -> c.userId == me.id);
        Collections.reverse(mine);               // latest first
        return r.page(mine, c -> {
            JsonObject j = new JsonObject();
            j.addProperty("id", c.videoId);
            j.add("videoId", postView(video(c.videoId), me));
            return j;
        });
    }

    private JsonElement checkOperate(Req r) {
        Account me = r.user();
        Video v = video(r.id(0));
        JsonObject d = new JsonObject();
        d.addProperty("id", v.id);
        d.addProperty("collect", s.collected(me, v.id) ? "1" : "0");
        d.addProperty("concern", s.follows(me, v.userId) ? "1" : "0");
        return ApiServer.ok("ok", d);
    }

    private JsonElement comments(Req r) {
        video(r.id(0));
        return commentPage(r, s, s.videoComments, r.id(0));
    }

    private JsonElement addComment(Req r) {
        video(r.id(0));
        return addComment(r, s, s.videoComments, r.id(0));
    }

    /** A VideoState reply: data "1" = now on, "-1" = now off; count = the new total. */
    private static JsonElement toggled(boolean on, String what, int count) {
        JsonObject o = ApiServer.ok((on ? "" : "取消") + what + "成功", new JsonPrimitive(on ? "1" : "-1"));
        o.addProperty("count", count);
        return o;
    }

    private JsonElement toggleCollect(Req r) {
        Account me = r.user();
        Video v = video(r.id(0));
        Collect existing = Store.find(s.collects, c -> c.userId == me.id && c.videoId == v.id);
        if (existing != null) {
            s.collects.remove(existing);
            v.collect = Math.max(0, v.collect - 1);
        } else {
            Collect c = new Collect();
            c.userId = me.id;
            c.videoId = v.id;
            s.collects.add(c);
            v.collect++;
        }
        return toggled(existing == null, "收藏", v.collect);
    }

    private JsonElement toggleFollow(Req r, int courierId) {
        Account me = r.user();
        Account c = s.account(courierId);
        if (c == null || !c.courier) {
            throw ApiServer.notFound("用户不存在");
        }
        if (c.id == me.id) {
            throw ApiServer.fail("不能关注自己");
        }
        Follow existing = Store.find(s.follows, f -> f.userId == me.id && f.courierId == c.id);
        if (existing != null) {
            s.follows.remove(existing);
            c.fans = Math.max(0, c.fans - 1);
        } else {
            Follow f = new Follow();
            f.userId = me.id;
            f.courierId = c.id;
            s.follows.add(f);
            c.fans++;
        }
        return toggled(existing == null, "关注", c.fans);
    }

    // ------------------------------------------------------------------ categories and people

    private JsonElement categories(Req r) {
        JsonArray a = new JsonArray();
        for (Store.Category c : s.categories) {
            JsonObject j = new JsonObject();
            j.addProperty("id", c.id);
            j.addProperty("classname", c.classname);
            j.addProperty("img", c.img);
            a.add(j);
        }
        return a;
    }

    private JsonElement people(Req r) {
        Account viewer = r.optUser();
        String keyword = r.p("keyword", ""), gender = r.p("gender", "-1");
        String province = r.p("provinceId", ""), city = r.p("cityId", ""), district = r.p("regionsId", "");
        List<Account> list = new ArrayList<>(Store.filter(s.accounts, a -> a.courier
                && (keyword.isEmpty() || Store.nz(a.nickname).contains(keyword) || Store.nz(a.summary).contains(keyword)
                    || Store.nz(a.userPost).contains(keyword))
                && ("-1".equals(gender) || gender.equals("" + a.gender))
                && (province.isEmpty() || province.equals(a.province))
                && (city.isEmpty() || city.equals(a.city))
                && (district.isEmpty() || district.equals(a.district))));
        return r.page(list, a -> personView(a, viewer));
    }

    private Account person(int id) {
        Account c = s.account(id);
        if (c == null || !c.courier) {
            throw ApiServer.notFound("用户不存在");
        }
        return c;
    }

    private JsonElement personInfo(Req r) {
        Account c = person(r.id(0));
        JsonObject d = personView(c, r.optUser());
        d.addProperty("uesrId", "" + c.id);      // sic: the AnswererInfo model's field name
        d.addProperty("ups", c.ups);
        d.addProperty("downs", c.downs);
        d.addProperty("ordersCount", c.ordersCount);
        d.addProperty("postCount", Store.filter(s.videos, v -> v.userId == c.id).size());
        d.addProperty("answerCount", Store.filter(s.asks, a -> a.courierId == c.id && a.status == 30).size());
        return ApiServer.ok("ok", d);
    }
}
