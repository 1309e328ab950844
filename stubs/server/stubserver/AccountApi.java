// Part of the replacement of the app's API server (which can't be had): accounts and profiles.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.ApiServer.Req;
import stubserver.Store.Account;

/**
 * SMS codes, sign-in by code (creates the account), password sign-in, register, forget-password,
 * logout, the profile (users/{id}, users/{id}/info), the avatar upload and the IM account.
 */
class AccountApi {

    private final Store s;

    AccountApi(ApiServer api, Store s) {
        this.s = s;
        api.route("POST", "auth-codes", this::sendCode);          // LoginActivity, RegisterNow, ForgetPassword
        api.route("POST", "auth-codes/voice", this::sendCode);    // the same, "语音验证"
        api.route("POST", "accounts/login", this::codeLogin);     // LoginActivity
        api.route("POST", "account/pwd-login", this::pwdLogin);   // LoginActivityNew
        api.route("POST", "account/register", this::register);    // RegisterNowActivity
        api.route("POST", "account/forget-password", this::forgetPassword); // ForgetPasswordActivity
        api.route("GET|POST|DELETE", "accounts/logout", this::logout);
        api.route("GET", "users/{id}", this::profile);            // MyFragment
        api.route("PUT|POST", "users/{id}", this::update);        // NameDialog (realName / nickname)
        api.route("GET", "users/{id}/info", this::info);          // MyFragment (balance, ordersCount)
        api.route("POST", "users/avatar", this::avatar);          // InfoActivity (multipart "avatar")
        api.route("GET|POST", "user/easemob", this::easemob);     // MainActivity, LoginActivityNew
    }

    /** The account as the app's User model reads it (KdUtils.parse(result, User.class) and direct). */
    JsonObject userView(Account a, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("id", "" + a.id);
        o.addProperty("username", a.phone);
        o.addProperty("phone", a.phone);
        o.addProperty("nickname", Store.nz(a.nickname));
        o.addProperty("realName", Store.nz(a.realName));
        o.addProperty("gender", "" + a.gender);
        o.addProperty("birthday", Store.nz(a.birthday));
        o.addProperty("avatar", Store.nz(a.avatar));
        if (token != null) {
            o.addProperty("accessToken", token);
        }
        o.addProperty("balance", Math.round(a.balance * 100) / 100.0);
        o.addProperty("ordersCount", a.courier ? a.ordersCount : Store.filter(s.orders, x -> x.userId == a.id).size());
        o.addProperty("collect", "" + Store.filter(s.collects, c -> c.userId == a.id).size());
        o.addProperty("concern", "" + Store.filter(s.follows, f -> f.userId == a.id).size());
        o.addProperty("hxid", Store.nz(a.hxid));      // "" until user/easemob registers the IM account
        o.addProperty("hxpwd", Store.nz(a.hxpwd));
        return o;
    }

    private static String phone(Req r, String name) {
        String phone = r.p(name, "");
        if (!phone.matches("1\\d{10}")) {
            throw ApiServer.fail("请输入正确的手机号！");
        }
        return phone;
    }

    private JsonElement sendCode(Req r) {
        String phone = phone(r, "phone");
        s.sendCode(phone);
        JsonObject d = new JsonObject();
        d.addProperty("phone", phone);
        d.addProperty("expiresIn", 600);
        return ApiServer.ok(r.path.endsWith("voice") ? "语音验证码已发送，请注意接听" : "验证码已发送", d);
    }

    private JsonElement signedIn(String msg, Account a) {
        return ApiServer.ok(msg, userView(a, s.newToken(a)));
    }

    private JsonElement codeLogin(Req r) {
        String phone = phone(r, "username");
        String err = s.useCode(phone, r.need("authCode", "验证码"));
        if (err != null) {
            throw ApiServer.fail(err);
        }
        Account a = s.accountByPhone(phone);
        if (a == null) {
            a = s.newAccount(phone, null);
        }
        return signedIn("登录成功", a);
    }

    private JsonElement pwdLogin(Req r) {
        String phone = phone(r, "username");
        String password = r.need("password", "密码");
        Account a = s.accountByPhone(phone);
        if (a == null) {
            throw ApiServer.fail("该手机号尚未注册");
        }
        if (a.password == null || !a.password.equals(password)) {
            throw ApiServer.fail("手机号或密码错误");
        }
        return signedIn("登录成功", a);
    }

    private static String newPassword(Req r) {
        String password = r.need("password", "密码");
        if (password.length() < 6) {
            throw ApiServer.fail("密码长度不低于6位数");
        }
        return password;
    }

    private JsonElement register(Req r) {
        String phone = phone(r, "username");
        String password = newPassword(r);
        Account a = s.accountByPhone(phone);
        if (a != null && a.password != null) {
            throw ApiServer.fail("该手机号已注册，请直接登录");
        }
        String err = s.useCode(phone, r.need("authCode", "验证码"));
        if (err != null) {
            throw ApiServer.fail(err);
        }
        if (a == null) {
            a = s.newAccount(phone, password);
        } else {
            a.password = password;   // signed in by code before, now sets a password
        }
        return signedIn("注册成功", a);
    }

    private JsonElement forgetPassword(Req r) {
        String phone = phone(r, "phone");
        String password = newPassword(r);
        Account a = s.accountByPhone(phone);
        if (a == null) {
            throw ApiServer.fail("该手机号尚未注册");
        }
        String err = s.useCode(phone, r.need("authCode", "验证码"));
        if (err != null) {
            throw ApiServer.fail(err);
        }
        a.password = password;
        s.tokens.values().removeIf(id -> id == a.id);   // old sessions end with the old password
        return signedIn("密码重置成功", a);
    }

    private JsonElement logout(Req r) {
        r.user();
        s.dropToken(r.token());
        return ApiServer.ok("已退出登录", null);
    }

    private Account self(Req r) {
        Account me = r.user();
        if (me.id != r.id(0)) {
            throw new ApiServer.ApiError(403, 403, "无权访问该用户");
        }
        return me;
    }

    private JsonElement profile(Req r) {
        return ApiServer.ok("ok", userView(self(r), null));
    }

    private JsonElement update(Req r) {
        Account me = self(r);
        String realName = r.p("realName", null), nickname = r.p("nickname", null);
        for (String v : new String[]{realName, nickname}) {
            if (v != null && v.length() > 10) {
                throw ApiServer.fail("必须在 10 字以内！");
            }
        }
        if (realName == null && nickname == null) {
            throw ApiServer.fail("没有要修改的内容");
        }
        if (realName != null) me.realName = realName;
        if (nickname != null) me.nickname = nickname;
        return ApiServer.ok("修改成功", userView(me, null));
    }

    private JsonElement info(Req r) {
        return ApiServer.ok("ok", userView(self(r), null));
    }

    private JsonElement avatar(Req r) {
        Account me = r.user();
        var files = r.uploads("avatar");
        if (files.isEmpty()) {
            throw ApiServer.fail("请选择头像图片");
        }
        me.avatar = s.saveUpload(files.get(0), "avatar");
        return ApiServer.ok("头像上传成功", userView(me, null));
    }

    private JsonElement easemob(Req r) {
        Account me = r.user();
        s.ensureIm(me);
        JsonObject d = new JsonObject();
        d.addProperty("hxid", me.hxid);
        d.addProperty("hxpwd", me.hxpwd);
        return ApiServer.ok("ok", d);
    }
}
