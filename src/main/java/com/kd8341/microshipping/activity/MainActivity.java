/*
 * Runs the app's three-tab main screen (home, messages, me) on top of TabActivity. At start-up it
 * measures the screen, sets up a transparent status bar with a tint, loads the saved account,
 * starts the version and expiry checks, and starts location when no city is stored. Replies to the
 * version check, the unread-count query and the chat-id request all arrive at one KdHandle, which
 * tells them apart by comparing result.tag with the tag saved when each request was sent. The
 * messages and me tabs need a logged-in Global.user, so LoginManager runs first and then reopens
 * the tab. The unread dot follows the "has_read" preferences and the EventBus events 111 and 112;
 * the EventBus registration made in onCreate is undone in onDestroy.
 */
package com.kd8341.microshipping.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.kd8341.microshipping.PaoNanApplication;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.BMap;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.component.RegionManager;
import com.kd8341.microshipping.dialog.ConfirmHomeDialog;
import com.kd8341.microshipping.eventbus.ReFreshEvent;
import com.kd8341.microshipping.fragment.HomeFragmentTest;
import com.kd8341.microshipping.fragment.MsgFragment;
import com.kd8341.microshipping.fragment.MyFragment;
import com.kd8341.microshipping.im.DemoHelper;
import com.kd8341.microshipping.im.db.DemoDBManager;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.model.Position;
import com.kd8341.microshipping.model.Region;
import com.kd8341.microshipping.model.Simple;
import com.kd8341.microshipping.model.Version;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newx.app.Config;
import newx.app.TabActivity;
import newx.app.integration.LoginManager;
import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import sweet.dialog.SweetAlertDialog;

/**
 * 主页
 */
public class MainActivity extends TabActivity {
    protected int screen_width = 0;// 屏幕宽度
    protected int screen_height = 0;// 屏幕高度
    private MsgFragment msgfragment;
    private static final int REQUEST_EXTERNAL_STORAGE = 1; //判断安卓6.0读写权限的标识
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE}; //读写SD卡权限
    private SystemBarTintManager tintManager;
    private TextView tv_msg , message;
    private SharedPreferences sp;
    private final int CODE_FOR_LOCATION_PERMISSION = 2;
    /**
     * Passed inside ReFreshEvent by getLocation so that subscribers can tell whether locating
     * worked.
     */
    private final int LOCATE_SUCCESS = 100;
    private final int LOCATE_FAILED = -1;

    /**
     * 获取权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void getPermission() {
        // Asks for fine location only when it is not granted yet. The caller runs this only on API
        // 23 or later, because the Activity's checkSelfPermission exists only from that level.
        int hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    CODE_FOR_LOCATION_PERMISSION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //进行权限请求
            getPermission();
        }
        // Keeps the keyboard hidden when the screen opens, and shrinks the layout instead of
        // covering it when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);


        EventBus.getDefault().register(this);

        screen_width = dm.widthPixels;
        screen_height = dm.heightPixels;

        // Copied to application-wide statics so that other code can read the screen size without a
        // Context.
        PaoNanApplication.screen_width = screen_width;
        PaoNanApplication.screen_height = screen_height;

        int spacing = KdUtils.dpTopx(this , 8);
        // Half of the screen width after one 8 dp gap, for two images side by side; for example,
        // if spacing comes to 24 px on a 1080 px screen, each image is (1080 - 24) / 2 = 528 px
        // wide.
        PaoNanApplication.image_width = (PaoNanApplication.screen_width - spacing)/2;

        // On API 19 and 20 only the translucent status flag is available. From Lollipop the
        // translucent flags are cleared, and the window instead lays out under both bars and draws
        // their backgrounds in transparent colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setTranslucentStatus(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);

        }

        // Paints a status_bar_bg coloured view behind the status bar, so it is not fully
        // see-through while content lays out beneath it.
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.status_bar_bg);
        tv_msg = (TextView) findViewById(R.id.tv_msgNum);
        message = (TextView) findViewById(R.id.message);

        // The tabs, normal and pressed arrays are declared further down, but field initializers
        // run before onCreate, so they are already filled here.
        initTab(tabs, normal, pressed, R.color.text_default, R.color.blue);
        // Null when no account is stored; the block below only uses Global.user after a null
        // check.
        Global.user = DataBase.getInstance().getAccount();

        // Checks for updates on mobile data as well as Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false); // 移动网络下也检查更新
        UmengUpdateAgent.forceUpdate(this);
        UmengUpdateAgent.update(this);

        if("kdsp" !=null){
            sp = getSharedPreferences("kdsp",MODE_PRIVATE);
        }

        SharedPreferences sp = getSharedPreferences("locateId" , MODE_PRIVATE);
        // An empty string means no city has been saved yet, and only then is location requested.
        Global.locateCityId = sp.getString("locateId" , "");
        if(Global.locateCityId.equals("")){
            getLocation();
        }

        // Created once; onNewFragment returns this same instance for tab 1, so showMsg and hideMsg
        // here act on the fragment that is shown.
        msgfragment = new MsgFragment();

        SharedPreferences sp_read = getSharedPreferences("has_read" , MODE_PRIVATE);
        // read_code 1 shows the message dot and 2 hides it. When the key is absent (-1) or holds
        // any other value, the views are left as they are. The same check appears again in
        // afterTabChange and showMsg.
        int readCode = sp_read.getInt("read_code" , -1);
        if(readCode == 1){
            msgfragment.showMsg();
            message.setVisibility(View.VISIBLE);
        }else if(readCode == 2){
            msgfragment.hideMsg();
            message.setVisibility(View.GONE);
        }

        checkUpdate();

        // 未登录时首页照常可用，头像和环信登录要等有账号
        if (Global.user != null) {
            EaseUserUtils.setGlobalHead(Global.user.avatar);

            //如果本地没有保存环信id,则请求后台
             SharedPreferences sp_hxid = getSharedPreferences("hx" , MODE_PRIVATE);
            // The literal "null" is the default that marks "no id stored". In that case
            // registerHxId asks the server for one, and KdHandle then saves it and logs in.
            Global.HXID = sp_hxid.getString("hx_id" , "null") ;
            Global.HXPWD = sp_hxid.getString("hx_pwd" , "null") ;
            if(Global.HXID.equals("null")){
                registerHxId();
            }else{
                // When the chat client is already logged in, only the user profile is refreshed;
                // otherwise hxLogin starts a new login.
                if(DemoHelper.getInstance().isLoggedIn()){
                    LogUtils.d("环信已经登录");
                    autoLogin = true;
                    // 加载数据
                    String currentNick = DemoHelper.getInstance().getUserProfileManager().getCurrentUserNick();
                    LogUtils.d("currentNick:"+currentNick);
                    if(!Global.user.nickname.equals(currentNick)){
                    } else {

                    }
                    //从服务器获取自己用户信息
                    DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                }else{
                    hxLogin();
                }
            }
        }

        //判断软件是否过期
        int year = Integer.parseInt(getResources().getString(R.string.overdate_year));
        // Integer.parseInt throws NumberFormatException if any of the three date resources is not
        // a plain number.
        int month = Integer.parseInt(getResources().getString(R.string.overdate_month));
        int day = Integer.parseInt(getResources().getString(R.string.overdate_day));
        // Once the date built from the resources has passed, a dialog that the back key cannot
        // close is shown.
        if(KdUtils.isOverDate(year,month,day)){
            showOverDateDialog();
        }
    }

    /**
     * 请求更新
     */
    private void checkUpdate() {
        // The Version reply is matched in KdHandle by updateTag. handle is a field initializer, so
        // it already exists when onCreate calls this method.
        Map<String, Object> params = new HashMap<>();
        params.put("version", Utils.getAppVersion(this));
        LogUtils.d(Utils.getAppVersion(this));
        updateTag = HttpRequest.getInstance().get(this, Urls.version, params, Version.class, handle, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // current is the tab index stored by afterTabChange. The casts rely on onNewFragment
        // putting MsgFragment at 1 and MyFragment at 2.
        if (current == 1) {
            ((MsgFragment) currentFragment()).refresh();
        } else if (current == 2) {
            ((MyFragment) currentFragment()).refresh();
        }

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // The three classes are listed in the same index order that onNewFragment uses.
        super.attach(fragment, HomeFragmentTest.class, MsgFragment.class, MyFragment.class);
    }

    //退出
    private long time = 0;
    @Override
    public void onBackPressed() {
        long temp = System.currentTimeMillis();
        // Two presses within 2000 ms exit the app. For example, a press at 10000 ms followed by
        // one at 11500 ms gives a gap of 1500, so the app exits; a second press at 12500 ms gives
        // 2500, so the toast shows again and the timer restarts.
        if (time == 0 || temp - time > 2000) {
            time = temp;
            Utils.showToast(this, "再按一次退出系统");
        } else {
            ((PaoNanApplication) Config.getAppContext()).exit();
        }
    }


    @Override
    protected Fragment onNewFragment(int i) {
        // Index 0 gets a new home fragment and 1 gets the shared msgfragment; any other index gets
        // a new MyFragment.
        return i == 0 ? new HomeFragmentTest() : i == 1 ? msgfragment : new MyFragment();
    }

    @Override
    protected boolean beforeTabChange(final int i) {
        // Tabs other than home need a user. Returning false cancels the switch, and the login
        // callback then opens tab i itself and refreshes the unread count.
        if (i != 0&&Global.user==null) {
            LoginManager.execute(this, LoginActivity.class, false, new LoginManager.OnLoginListener() {
                @Override
                public void afterLogin() {
                    show(i);
                    Toast.makeText(MainActivity.this , "登录成功！" , Toast.LENGTH_SHORT).show();
                    refreshMsg();
                }
            });
            return false;
        }
        return true;
    }


    private int current = 0;

    @Override
    protected void afterTabChange(int i) {
        // Saved for onResume. Each tab sets the status bar again with a new tint manager, and only
        // tab 2 uses the status_bar_fragment colour.
        current = i;
        if(current == 0){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
            }
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.status_bar_bg);
        }
        if (current == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
            }
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.status_bar_bg);
            ((MsgFragment) currentFragment()).refresh();
            SharedPreferences sp_read = getSharedPreferences("has_read" , MODE_PRIVATE);
            int readCode = sp_read.getInt("read_code" , -1);
            if(readCode == 1){
                msgfragment.showMsg();
                message.setVisibility(View.VISIBLE);
            }else if(readCode == 2){
                msgfragment.hideMsg();
                message.setVisibility(View.GONE);
            }
        } else if (current == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
            }
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.status_bar_fragment);
            ((MyFragment) currentFragment()).refresh();
            // Fetches the unread count again so that the badge is current whenever the me tab
            // opens.
            refreshMsg();
        }
    }

    public void refreshMsg() {
        // sp is the "kdsp" preferences assigned in onCreate; while it is null, no request is made.
        if(sp !=null){
            checkMsg(this , sp);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the translucent-status bit changes and all other window flags stay as they are;
        // on=false clears the bit with flags & ~bits.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    /**
     * Shared by all three requests. Each tag field holds the value that HttpRequest returned for
     * its most recent request.
     */
    private HttpHandle handle = new KdHandle();
    private String updateTag = "";
    private String msgTag = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void checkMsg(Context context, SharedPreferences sp) {
        if (sp != null) {
            // When no "lastmsg" time is stored, the fixed default date is sent as the time
            // parameter.
            String time = sp.getString("lastmsg", "2015-01-01 00:00:00");
           if(KdUtils.getLoginParams() != null){
               // getLoginParams is called a second time here, and the map from this call is the
               // one that gets sent.
               Map<String, Object> params = KdUtils.getLoginParams();
               params.put("time", time);
               msgTag = HttpRequest.getInstance().get(context, Urls.msgCount, params, Simple.class, handle, true);
           }
        }

    }

    class KdHandle extends HttpHandle {

        @Override
        public void onNoResponse(String tag) {
            super.onNoResponse(tag);
        }

        @Override
        public void onNoResponse(Result result) {
            super.onNoResponse(result);
        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            // msgTag is checked first, then updateTag, then hxTAG; a reply whose tag matches none
            // of them is ignored.
            if (msgTag.equals(result.tag)) {
                showMsg(tv_msg, result);
            } else if (result.tag.equals(updateTag)) {
                final Version version = (Version) result.data;
                // The update dialog opens only when version.code is 1; its positive button opens
                // version.url with ACTION_VIEW.
                if (version.code == 1) {

                    new ConfirmHomeDialog(MainActivity.this)
                            .setCaption("版本更新")
                            .setMessage(version.content)
                            .setNegativeButton("下次再说", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (version.forced) {

                                    }
                                }
                            })
                            .setPositiveButton("立即更新", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String url = version.url;
                                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(it);
                                }
                            })
                            .show();
                }
            } else if (hxTAG.equals(result.tag)) {
                JSONObject obj = null;
                try {
                    // The raw JSON is parsed here rather than result.data. Only code 0 stores the
                    // id and password in Global and in the "hx" preferences and then logs in. A
                    // missing field throws JSONException, which is only printed, and no login
                    // takes place.
                    obj = new JSONObject(result.json);
                    if(obj.getInt("code") == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        Global.HXID = data.getString("hxid");
                        Global.HXPWD = data.getString("hxpwd");
                        //保存id,以便下次登录.
                        SharedPreferences sp = getSharedPreferences("hx" , MODE_PRIVATE);
                        SharedPreferences.Editor et = sp.edit();
                        et.putString("hx_id" , Global.HXID);
                        et.putString("hx_pwd" , Global.HXPWD);
                        et.commit();
                        hxLogin();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showMsg(TextView tv_msg, Result result) {
        Simple d = (Simple) result.data;
        // The count is stored application-wide. The badge is INVISIBLE rather than GONE at zero,
        // so it keeps its layout space.
        PaoNanApplication.MSG_COUNT = d.count;
        tv_msg.setVisibility(d.count > 0 ? View.VISIBLE : View.INVISIBLE);
        tv_msg.setText(d.count + "");
        SharedPreferences sp_read = getSharedPreferences("has_read" , MODE_PRIVATE);
        int readCode = sp_read.getInt("read_code" , -1);
        if(readCode == 1){
            msgfragment.showMsg();
            message.setVisibility(View.VISIBLE);
        }else if(readCode == 2){
            msgfragment.hideMsg();
            message.setVisibility(View.GONE);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK hides the badge, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            tv_msg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取定位
     */
    private void getLocation() {
        // Each city of each province is checked with pos.city.contains(region_name), so a full
        // name such as "<name> City" matches the region "<name>". Every match saves and posts
        // success, and a later match overwrites an earlier one. When pos is non-null but no city
        // matches, or the city is empty, nothing is posted.
        BMap.getInstance().requestLocation(true, new BMap.OnLocationListener() {
            @Override
            public void onLocationFinish(Position pos) {
                if(pos != null){
                    LogUtils.i("--------------->" + pos.city);
                    if(!pos.city.equals("")){
                        List<Region> provinceList = RegionManager.getSubRegions(RegionManager.COUNTRY_ID);
                        for (int i = 0; i < provinceList.size(); i++) {
                            List<Region> cityList = RegionManager.getChildRegion(provinceList.get(i).region_id);
                            for (int j = 0; j < cityList.size(); j++) {
                                Region city = cityList.get(j);
                                if(pos.city.contains(city.region_name)){
                                    Global.locateCityId = city.region_id;
                                    //保存位置信息
                                    SharedPreferences sp = getSharedPreferences("locateId" , MODE_PRIVATE);
                                    SharedPreferences.Editor et = sp.edit();
                                    et.putString("locateId" , city.region_id);
                                    et.commit();
                                    EventBus.getDefault().post(new ReFreshEvent(LOCATE_SUCCESS));
                                }
                            }
                        }
                    }
                }else{
                    Toast.makeText(MainActivity.this , "获取位置信息失败" , Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new ReFreshEvent(LOCATE_FAILED));
                }

            }
        });

    }
    public void onEvent(ReFreshEvent event) {
        // Index 111 shows the dot and 112 hides it. Any other index is ignored, including the 100
        // and -1 that getLocation posts.
        if (event.getIndex() == 111) {
            message.setVisibility(View.VISIBLE);
            msgfragment.showMsg();
        }
        if (event.getIndex() == 112) {
            message.setVisibility(View.GONE);
            msgfragment.hideMsg();
        }
    }

    //请求后台,得到环信id
    private String hxTAG = "";
    private void registerHxId() {
        // The reply comes back to KdHandle, which matches it through hxTAG.
        Map<String, Object> params = KdUtils.getLoginParams();
        hxTAG = HttpRequest.getInstance().post(this, Urls.login_hx, params, Obj.class,handle, false);

    }

    //Tab标签
    private String[] tabs = new String[]{"首页" , "消息" , "我的"};
    private int[] normal = new int[]{R.mipmap.tab_home ,  R.mipmap.tab_msg ,R.mipmap.tab_my};
    private int[] pressed = new int[]{R.mipmap.tab_home_sel , R.mipmap.tab_msg_sel , R.mipmap.tab_my_sel};
    private boolean autoLogin = false;
    //环信用户登录
    public void hxLogin(){
        // Without a network the method only shows a toast and returns; nothing retries the login
        // later.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        final String currentUsername = Global.HXID;
        final String currentPassword = Global.HXPWD;
        // 调用sdk登录方法登录聊天服务器
        DemoDBManager.getInstance().closeDB();
        // reset current user name before login
        DemoHelper.getInstance().setCurrentUserName(currentUsername);
        LogUtils.d("环信正在登录...");
        // The login runs asynchronously, and its outcome arrives in KdEMCallBack.
        EMClient.getInstance().login(currentUsername, currentPassword, new KdEMCallBack());

    }

    //环信登录回调
    class KdEMCallBack implements EMCallBack {

        @Override
        public void onSuccess() {
            // After a successful login, groups and conversations are loaded into memory and the
            // user's own profile is fetched from the server.
            LogUtils.d("环信登录成功");
            //加载群组
            EMClient.getInstance().groupManager().loadAllGroups();
            EMClient.getInstance().chatManager().loadAllConversations();
            DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
        }

        @Override
        public void onProgress(int i, String s) {

        }

        @Override
        public void onError(int code, final String message) {
            LogUtils.e("环信登录失败");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });



        }
    }
    //判斷软件是否过期
    private void showOverDateDialog(){
        SweetAlertDialog dialog = new SweetAlertDialog(this , 3);
        // Returning true consumes every key, the back key included, so that key cannot close the
        // dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){

                }
                return true;
            }
        });
        //不允许点击外部界面dismiss
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText("软件已过期")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                    }
                })
                .show();

    }
}
