/*
 * Builds endpoint addresses by appending paths to the base url field. Static initializers run in
 * textual order when the class loads, so every derived field copies url as it is at that moment,
 * and reassigning url later leaves them unchanged. Placeholders in braces, such as {id}, {userid},
 * {uid} and {type}, stay literal in the strings and have to be replaced before use.
 */
package com.kd8341.microshipping.util;

public class Urls {

    /**
     * Every field built from url must stay declared after this line, or it would read null and
     * produce text such as "nullversion".
     */
    public static String url = "http://service.example/api/";

    public static String serveApp = "http://service.example/page/service-download";

    public static String version = url + "version";
    public static String authCode = url + "auth-codes";
    public static String authVoice = url + "auth-codes/voice";
    public static String login = url + "accounts/login";
    public static String logout = url + "accounts/logout";
    public static String order = url + "orders";
    public static String PRIVATE_ORDER = url + "v1/orders";
    /**
     * The {id} placeholder is not filled in here.
     */
    public static String orderDetail = url + "orders/{id}";
    public static String types = url + "orders/item-types";
    public static String price = url + "orders/price";
    public static String cancel = url + "orders/{id}/cancel";
    public static String confirm = url + "orders/{id}/confirm";
    public static String up = url + "orders/{id}/up";
    public static String down = url + "orders/{id}/down";
    public static String msgCount = url + "messages/count";
    public static String msg = url + "messages";
    public static String noticeCount = url + "announcements/count";
    public static String notice = url + "announcements";
    public static String info = url + "users/{id}/info";
    public static String avatar = url + "users/avatar";
    public static String user = url + "users/{id}";
    public static String pay = url + "orders/{id}/pay";
    public static String PRIVATE_PAY = url + "v1/orders/{id}/pay";
    public static String afterSale = url + "orders/{id}/aftersale";
    public static String feedback = url + "feedbacks";
    public static String shareMoney = url + "user/share-money";
    public static String shareUrl = url + "user/share-url";
    public static String reward = url + "award";
    public static String ticket = url + "red-paper";

    //视屏播放/视频列表
    public final static String HOME_VIDEO_INFO =url +"v1/dn-videos/";
    public final static String HOME_VIDEO_LIST =url +"v1/dn-videos";

    //视频评论
    public final static String COMMENT_LIST =url +"v1/dn-videos/";

    //视频收藏
    public final static String VIDEO_COLLECT ="/collect";
    /**
     * A bare path piece with no base and no slash, unlike the fields built from url; VIDEO_COLLECT
     * and COMMENT are bare pieces too, with a leading slash.
     */
    public final  static  String VIDEO_CONCERN ="dn-concern";

    //视频评论添加
    public final static String COMMENT = "/comment";

    //查看视频点击操作
    public final  static  String CHECK_OPERATE =url +"v1/dn-videos/";

    //关注
    public final  static  String check_concern =url +"v1/dn-bases/";
    //关注列表
    public final static String CONCERN_VIDEO_LIST =HOME_VIDEO_INFO +"concern-list";

    //分享URL
    public final static String  SHARE_URL_NEW="http://service.example/salesAgent/u-share.html?uid={uid}&type={type}&id={id}";

    public final static String GET_ASK_INFO = url+ "v1/dn-asks";

    public final static String myConcern=url+"v1/dn-videos/concern-user";//我关注的人

    public final static String myCollect=url+"v1/dn-video/collect-list";//我收藏的视频

    //问答赏金
    public final static String peep_pay=url+"v1/dn-peeps";

    public final static String VIP_CHARGE="http://service.example/salesAgent";//vip充值

    /**
     * Used as the base for login_new, register_now and forgetPassword, so it must stay declared
     * before them, or they would start with "null".
     */
    public static  String LoginDomain = url + "account/";  //登录的描点

    public final static String SHARE_URL = "http://service.example/page/download";//分享的URL

    public final static String search_user = url+"v1/dn-bases";//搜索用户

    /**
     * Resolves to url + "account/pwd-login".
     */
    public static  String  login_new  = LoginDomain+"pwd-login";  //登录

    public static  String  register_now  = LoginDomain+"register";  //注册接口

    public static  String  forgetPassword  = LoginDomain+"forget-password";  //忘记密码接口

    public static String askCommon = url + "v1/dn-asks/{id}/comments";// 问答评论列表

    public static String submitComment = url + "v1/dn-asks/";// 提交评论

    public static String login_hx = url + "user/easemob";//登录环信服务器

    public static String  classify = url +"v1/dn-classes";    //家乡问答 - 分类接口

 /**
  * {userid} is a literal placeholder, like {id} above.
  */
 public static final String getInfo=url+"v1/dn-bases/{userid}/get-info";

}
