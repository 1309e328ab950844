// Part of the replacement of the app's API server (which can't be had): its in-memory state.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

/**
 * All state: accounts, tokens, SMS codes, orders, posts, questions, comments, follows, collections,
 * messages, coupons, charges and uploaded files. It starts from the seed file /seed.json (on the
 * classpath: stubs/server/seed.json), which holds what other people made and the demo account.
 * The seed's kinds map one to one onto the classes below (field names as in the seed).
 */
public class Store {

    // ------------------------------------------------------------------ kinds

    public static class Account {
        public int id;
        public String phone, password, nickname, realName, birthday, avatar, createTime;
        public int gender;              // 1 male, 0 female
        public double balance;
        public String hxid, hxpwd;      // the IM (Easemob) account
        // Service providers ("大拿": couriers and other experts) have a public profile:
        public boolean courier;
        public int status;              // 1 = verified
        public String summary, background, userPost, qaPrice, jobPrice;
        public String province, city, district;   // region ids of res/raw/region
        public double lat, lon;
        public int ups, downs, ordersCount, fans;
    }

    public static class Video {         // a post: type 1 video, type 2 pictures
        public int id, userId, type, typeid, playTimes, collect;
        public String city, content, fileImg, filePath, imgWidth, imgHeight, createTime;
        public List<String> imgPath = new ArrayList<>();
    }

    public static class Comment {
        public int id, targetId, userId;  // targetId: the video or the question
        public String content, createTime;
    }

    public static class Ask {           // a paid question to a provider; status 20 open, 30 answered, 40 rejected
        public int id, userId, courierId, status, peepNum, isOpen;
        public String name, price, qTime, aTime, file, timeLength, reason;
        public List<String> nameImg = new ArrayList<>();
        public List<String> fileImg = new ArrayList<>();
    }

    public static class Order {
        public int id, userId, courierId, score;
        public String sn, orderType, name, price, bookTime, note, file, length, status, createTime;
        public String shipperName, shipperPhone, shipperAddress, shipperLat, shipperLon;
        public String deliveryName, deliveryPhone, deliveryAddress, deliveryLat, deliveryLon;
        public String itemType, itemPrice, weight;
        public List<String> images = new ArrayList<>();
        public boolean isAftersale, isPrivate;
        public String chargeId;
    }

    public static class AfterSale {
        public int id, orderId, reasonType;
        public String price, reason, statusName, createTime;
        public List<AfterSaleLog> logs = new ArrayList<>();
    }

    public static class AfterSaleLog {
        public int id, aftersaleId;
        public String content, createTime;
    }

    public static class Notice {        // a message (userId) or an announcement (userId 0)
        public int id, userId;
        public String title, content, createTime;
    }

    public static class Ticket {        // a coupon ("红包")
        public int id, userId, used;    // used: 0 no, 1 yes (2 expired is computed)
        public String name, minValue, value, endTime, date;
    }

    public static class Award {         // an invitation reward
        public int id, userId;
        public String sendName, award, awardType, createTime;
    }

    public static class Category {
        public int id;
        public String classname, img;
    }

    public static class ItemType {
        public int id;
        public String name;
    }

    public static class Follow {
        public int userId, courierId;
    }

    public static class Collect {
        public int userId, videoId;
    }

    public static class Peep {
        public int userId, askId;
    }

    public static class Feedback {
        public int id, userId, type;
        public String content, createTime;
    }

    public static class Charge {        // a payment request (Ping++ style charge)
        public String id, kind, channel, subject;  // kind: "order" or "peep"
        public int targetId, userId, amount;                   // amount in fen
        public boolean paid;
    }

    static class SmsCode {
        String code;
        long expires;
    }

    // ------------------------------------------------------------------ state

    final JsonObject settings;
    final List<Account> accounts;
    final List<Video> videos;
    final List<Comment> videoComments;
    final List<Ask> asks;
    final List<Comment> askComments;
    final List<Order> orders;
    final List<AfterSale> afterSales;
    final List<Notice> messages;
    final List<Notice> announcements;
    final List<Ticket> tickets;
    final List<Award> awards;
    final List<Category> categories;
    final List<ItemType> itemTypes;
    final List<Follow> follows;
    final List<Collect> collects;
    final List<Peep> peeps;
    final List<Feedback> feedbacks = new ArrayList<>();
    final List<Charge> charges = new ArrayList<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, SmsCode> codes = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    private Path uploadDir;

    private Store(JsonObject seed) {
        settings = seed.getAsJsonObject("settings");
        accounts = list(seed, "accounts", new TypeToken<List<Account>>() {}.getType());
        videos = list(seed, "videos", new TypeToken<List<Video>>() {}.getType());
        videoComments = list(seed, "videoComments", new TypeToken<List<Comment>>() {}.getType());
        asks = list(seed, "asks", new TypeToken<List<Ask>>() {}.getType());
        askComments = list(seed, "askComments", new TypeToken<List<Comment>>() {}.getType());
        orders = list(seed, "orders", new TypeToken<List<Order>>() {}.getType());
        afterSales = list(seed, "afterSales", new TypeToken<List<AfterSale>>() {}.getType());
        messages = list(seed, "messages", new TypeToken<List<Notice>>() {}.getType());
        announcements = list(seed, "announcements", new TypeToken<List<Notice>>() {}.getType());
        tickets = list(seed, "tickets", new TypeToken<List<Ticket>>() {}.getType());
        awards = list(seed, "awards", new TypeToken<List<Award>>() {}.getType());
        categories = list(seed, "categories", new TypeToken<List<Category>>() {}.getType());
        itemTypes = list(seed, "itemTypes", new TypeToken<List<ItemType>>() {}.getType());
        follows = list(seed, "follows", new TypeToken<List<Follow>>() {}.getType());
        collects = list(seed, "collects", new TypeToken<List<Collect>>() {}.getType());
        peeps = list(seed, "peeps", new TypeToken<List<Peep>>() {}.getType());
    }

    private static <T> List<T> list(JsonObject seed, String key, Type type) {
        JsonElement e = seed.get(key);
        List<T> l = e == null ? null : ApiServer.GSON.fromJson(e, type);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    /** Fresh state from the classpath resource /seed.json. */
    static Store fromSeed() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/seed.json is not on the classpath (stubs/server/seed.json)");
            }
            return new Store(ApiServer.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ------------------------------------------------------------------ settings and helpers

    /** A seed setting by dotted path, e.g. "version.version"; null when absent. */
    String setting(String path) {
        JsonElement e = settings;
        for (String part : path.split("\\.")) {
            if (e == null || !e.isJsonObject()) {
                return null;
            }
            e = e.getAsJsonObject().get(part);
        }
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    double settingNumber(String path) {
        return Double.parseDouble(setting(path));
    }

    /** The public base of URLs the server hands out (the host the app knows), e.g. http://service.example */
    String base() {
        return setting("publicBase");
    }

    static String now() {
        return format(new Date());
    }

    static String format(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(d);
    }

    static <T> int nextId(List<T> list, ToIntFunction<T> id) {
        int max = 0;
        for (T t : list) {
            max = Math.max(max, id.applyAsInt(t));
        }
        return max + 1;
    }

    static <T> T find(List<T> list, Predicate<T> p) {
        for (T t : list) {
            if (p.test(t)) {
                return t;
            }
        }
        return null;
    }

    static <T> List<T> filter(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    /** Newest first by a "yyyy-MM-dd HH:mm:ss" time, then by id. */
    static <T> List<T> newestFirst(List<T> list, java.util.function.Function<T, String> time, ToIntFunction<T> id) {
        List<T> l = new ArrayList<>(list);
        l.sort(Comparator.comparing((T t) -> nz(time.apply(t))).thenComparingInt(id).reversed());
        return l;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static double parse(String s, double def) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ accounts, tokens, codes

    Account account(int id) {
        return find(accounts, a -> a.id == id);
    }

    Account accountByPhone(String phone) {
        return find(accounts, a -> a.phone != null && a.phone.equals(phone));
    }

    Account accountByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : account(id);
    }

    Account newAccount(String phone, String password) {
        Account a = new Account();
        a.id = nextId(accounts, x -> x.id);
        a.phone = phone;
        a.password = password;
        a.nickname = setting("defaultNickname").replace("{tail}", phone.substring(Math.max(0, phone.length() - 4)));
        a.realName = "";
        a.birthday = "";
        a.avatar = "";
        a.gender = 1;
        a.createTime = now();
        accounts.add(a);
        return a;
    }

    /** Makes sure the account has its IM (Easemob) id and password. */
    void ensureIm(Account a) {
        if (a.hxid == null || a.hxid.isEmpty()) {
            a.hxid = setting("imPrefix") + a.id;
            a.hxpwd = randomHex(4);
        }
    }

    String newToken(Account a) {
        String t = randomHex(16);
        tokens.put(t, a.id);
        return t;
    }

    void dropToken(String token) {
        tokens.remove(token);
    }

    /** Generates a 6-digit code for the phone, keeps it for 10 minutes and "sends" it. */
    String sendCode(String phone) {
        SmsCode c = new SmsCode();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.expires = System.currentTimeMillis() + 10 * 60 * 1000L;
        codes.put(phone, c);
        // No SMS is sent; the code only goes to standard output and is returned, so whoever drives
        // this server reads it from the log or from lastCode.
        System.out.println("SMS to " + phone + ": " + c.code);
        System.out.flush();
        return c.code;
    }

    String lastCode(String phone) {
        SmsCode c = codes.get(phone);
        return c == null ? null : c.code;
    }

    /** Checks and uses up the phone's code; returns an error message, or null when it is right. */
    String useCode(String phone, String code) {
        SmsCode c = codes.get(phone);
        if (c == null) {
            return "请先获取验证码";
        }
        if (System.currentTimeMillis() > c.expires) {
            codes.remove(phone);
            return "验证码已过期，请重新获取";
        }
        if (!c.code.equals(code == null ? "" : code.trim())) {
            return "验证码错误";
        }
        codes.remove(phone);
        return null;
    }

    // ------------------------------------------------------------------ relations

    boolean follows(Account user, int courierId) {
        return user != null && find(follows, f -> f.userId == user.id && f.courierId == courierId) != null;
    }

    boolean collected(Account user, int videoId) {
        return user != null && find(collects, c -> c.userId == user.id && c.videoId == videoId) != null;
    }

    void addMessage(int userId, String title, String content) {
        Notice n = new Notice();
        n.id = nextId(messages, m -> m.id);
        n.userId = userId;
        n.title = title;
        n.content = content;
        n.createTime = now();
        messages.add(n);
    }

    // ------------------------------------------------------------------ payments

    Charge newCharge(String kind, int targetId, Account user, double yuan, String paymentId, String subject) {
        String channel = setting("paymentChannels." + paymentId);
        if (channel == null) {
            throw ApiServer.fail("不支持的支付方式");
        }
        Charge c = new Charge();
        c.id = "ch_" + randomHex(12);
        c.kind = kind;
        c.targetId = targetId;
        c.userId = user.id;
        c.amount = (int) Math.round(yuan * 100);
        c.channel = channel;
        c.subject = subject;
        charges.add(c);
        return c;
    }

    /** The charge as the payment SDK takes it (a JSON string). */
    String chargeJson(Charge c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("object", "charge");
        // Unlike a live Ping++ charge, which carries the channel's payment parameters in
        // credential, this one always has livemode false and an empty credential object. The app's
        // payment SDK therefore gets nothing to pay with, and paid changes only where this server
        // sets it.
        o.addProperty("livemode", false);
        o.addProperty("paid", c.paid);
        o.addProperty("app", setting("payApp"));
        o.addProperty("channel", c.channel);
        o.addProperty("order_no", c.kind + "_" + c.targetId);
        o.addProperty("amount", c.amount);
        o.addProperty("currency", "cny");
        o.addProperty("subject", c.subject);
        o.addProperty("body", c.subject);
        o.addProperty("created", System.currentTimeMillis() / 1000);
        o.add("credential", new JsonObject());
        return ApiServer.GSON.toJson(o);
    }

    // ------------------------------------------------------------------ files

    /** Keeps an uploaded file and returns its public URL (served under /files/up/). */
    String saveUpload(ApiServer.Upload u, String prefix) {
        try {
            if (uploadDir == null) {
                uploadDir = Files.createTempDirectory("apiserver-uploads");
            }
            String ext = "";
            int dot = u.filename == null ? -1 : u.filename.lastIndexOf('.');
            if (dot >= 0 && u.filename.length() - dot <= 6) {
                ext = u.filename.substring(dot).toLowerCase();
            }
            String name = prefix + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + ext;
            Files.write(uploadDir.resolve(name), u.bytes);
            return base() + "/files/up/" + name;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A file under /files/: an upload ("up/...") or a seed file (classpath /files/...). */
    byte[] readFile(String name) throws IOException {
        if (name.startsWith("up/")) {
            Path p = uploadDir == null ? null : uploadDir.resolve(name.substring(3));
            return p != null && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
        }
        try (InputStream in = Store.class.getResourceAsStream("/files/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    void deleteUploads() {
        if (uploadDir == null) {
            return;
        }
        try (var files = Files.list(uploadDir)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.deleteIfExists(p);
            }
            Files.deleteIfExists(uploadDir);
        } catch (IOException ignored) {
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".m4a") || n.endsWith(".aac")) return "audio/aac";
        return "application/octet-stream";
    }
}
