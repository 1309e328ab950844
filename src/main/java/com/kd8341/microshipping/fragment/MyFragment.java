/*
 * Shows the logged-in user's profile screen: avatar, nickname, balance, collect and concern
 * counts, plus taps that open other screens, launch a separate app or share a download link.
 * refresh() sends two GET requests for the current Global.user, one to Urls.info and one to
 * Urls.user, and keeps the tag each call returns. The inner KdHandle tells the replies apart by
 * those tags, copies their fields into Global.user and updates the views. The shared counter count
 * is reset by refresh and raised by each matching reply, so the account is written to DataBase
 * once both replies of a round have been handled.
 */
package com.kd8341.microshipping.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.activity.FeedBackActivity;
import com.kd8341.microshipping.activity.InfoActivity;
import com.kd8341.microshipping.activity.MemberCenterActivity;
import com.kd8341.microshipping.activity.MyCollectActivity;
import com.kd8341.microshipping.activity.MyConcernActivity;
import com.kd8341.microshipping.activity.MyQuestionListActivity;
import com.kd8341.microshipping.activity.OrderActivity;
import com.kd8341.microshipping.activity.SettingActivity;
import com.kd8341.microshipping.activity.TicketActivity;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.dialog.ConfirmDialog;
import com.kd8341.microshipping.dialog.ShareDialog;
import com.kd8341.microshipping.model.User;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.UIUtils;
import newx.util.Utils;

/**
 * The lint suppression covers the extra constructor taking type; a fragment the system recreates
 * is built with the empty constructor, so type then stays 0.
 */
@SuppressLint("ValidFragment")
public class MyFragment extends Fragment implements View.OnClickListener {
    private int type = 0;
    private CircleImageView avatar;
    private TextView name, tv_myQuestion, balance, tv_member, tv_concern_count;
    private TextView tv_collectAmount;
    private ShareDialog shareDialog;
    /**
     * infoTag and userTag hold the tags returned by HttpRequest.get so KdHandle can match each
     * reply to its request; showUser compares avatarUrl with Global.user.avatar before loading an
     * image.
     */
    private String infoTag = "", userTag = "", avatarUrl = "";
    /**
     * The handle is an inner class instance, so its callbacks write straight into this fragment's
     * views and tag fields.
     */
    private HttpHandle handle = new KdHandle();

    String share_title = "我们都是大拿";
    String share_content = "帮我忙，帮我送，就下下大拿APP";


    public MyFragment() {

    }

    public MyFragment(int type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // The status bar is tinted with the fragment colour each time the view is created.
        SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.status_bar_fragment);

        avatar = (CircleImageView) view.findViewById(R.id.avatar);
        tv_myQuestion = (TextView) view.findViewById(R.id.tv_myQuestion);
        name = (TextView) view.findViewById(R.id.name);
        balance = (TextView) view.findViewById(R.id.balance);
        tv_member = (TextView) view.findViewById(R.id.tv_member);
        tv_concern_count = (TextView) view.findViewById(R.id.tv_concern_count);
        tv_collectAmount = (TextView) view.findViewById(R.id.tv_collectAmount);
        avatar.setOnClickListener(this);
        tv_myQuestion.setOnClickListener(this);
        // These names match the R.id cases in onClick; avatar and tv_myQuestion get the listener
        // directly above instead.
        String[] ids = {"order", "apply", "invite", "ticket", "tv_member", "advice", "setting", "lin_concern", "lin_collect"};
        UIUtils.onClick(getActivity(), view, ids, this);

        // This shows the cached balance straight away when a user is logged in. The info response
        // overwrites it later with the server value.
        if (Global.user != null) {
            balance.setText("￥" + KdUtils.toCurrency(Global.user.balance));
        }
        // refresh runs only after the views are bound, so its name != null guard passes here when
        // a user is logged in.
        refresh();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Most cases open one activity; apply and invite go to helper methods, and an id with no
        // case does nothing.
        switch (v.getId()) {
            case R.id.avatar:
                Intent i = new Intent(getActivity(), InfoActivity.class);
                startActivity(i);
                break;
            case R.id.ticket:
                Intent i_ticket = new Intent(getActivity(), TicketActivity.class);
                startActivity(i_ticket);
                break;
            case R.id.lin_concern:
                Intent i_concern = new Intent(getActivity(), MyConcernActivity.class);
                startActivity(i_concern);
                break;
            case R.id.lin_collect:
                Intent lin_c = new Intent(getActivity(), MyCollectActivity.class);
                startActivity(lin_c);
                break;
            case R.id.apply:
                apply();
                break;
            case R.id.order:
                Intent i_order = new Intent(getActivity(), OrderActivity.class);
                startActivity(i_order);
                break;
            case R.id.tv_myQuestion:
                Intent intent = new Intent(getActivity(), MyQuestionListActivity.class);
                startActivity(intent);
                break;
            case R.id.invite:
                share();
                break;
            case R.id.tv_member:
                Intent i_member = new Intent(getActivity(), MemberCenterActivity.class);
                startActivity(i_member);
                break;
            case R.id.advice:
                Intent i_advice = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(i_advice);
                break;
            case R.id.setting:
                Intent i_setting = new Intent(getActivity(), SettingActivity.class);
                startActivity(i_setting);
                break;
        }
    }

    /**
     * Without a bound view (name is null) or a logged-in user this call does nothing, so calling
     * it before onCreateView sends no requests.
     */
    public void refresh() {
        if (name != null && Global.user != null) {
            showUser();
            Map<String, Object> params = KdUtils.getLoginParams();
            // The {id} placeholder in the URL template is replaced with the user's id; the same
            // login params map serves both requests.
            String url = Urls.info.replace("{id}", Global.user.id);
            infoTag = HttpRequest.getInstance().get(getActivity(), url, params, User.class, handle, true);

            String userUrl = Urls.user.replace("{id}", Global.user.id);
            userTag = HttpRequest.getInstance().get(getActivity(), userUrl, params, User.class, handle, true);
            // count goes back to 0 so the account is saved only after both replies of this round
            // have been counted.
            count = 0;
        }
    }

    /**
     * The image is loaded only for a non-empty avatar URL that differs from avatarUrl; a load
     * failure is logged and the nickname is still set.
     */
    private void showUser() {
        if (!avatarUrl.equals(Global.user.avatar) && !Utils.isEmpty(Global.user.avatar)) {
            try {
                KdUtils.loadImage(getActivity(), Global.user.avatar, avatar);
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
        name.setText(Global.user.nickname);
    }

    private void apply() {

        // The launch intent for the other package is null when that app is not installed.
        Intent i = getActivity().getPackageManager().getLaunchIntentForPackage("com.kd8341.courier");

        // When the app cannot be launched, a confirm dialog offers to open Urls.serveApp with
        // ACTION_VIEW; the negative button has no listener and only closes the dialog.
        if (i == null || !Utils.isIntentAvailable(getActivity(), i)) {
            new ConfirmDialog(getActivity()).setMessage("你还没有安装共享技能服务端 ，现在下载吗？").setNegativeButton("否", null).setPositiveButton("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(Urls.serveApp));
                    startActivity(it);
                }
            }).show();
        } else {
            startActivity(i);
        }
    }

    public void share() {
        // The dialog is created on the first share and reused for later ones.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity());
        }
        shareDialog.show(share_title, share_content, "http://download.example/page/download");
    }

    /**
     * Number of info or user replies handled since the last refresh; saveAccount runs when it
     * reaches 2 and again for any later reply while it stays at 2 or more.
     */
    private int count = 0;

    class KdHandle extends HttpHandle {
        @Override
        public void onNoResponse(String tag) {
            super.onNoResponse(tag);
        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            // A reply whose tag matches neither stored tag is passed only to the superclass.
            if (result.tag.equals(infoTag)) {
                User user = (User) result.data;
                // Only balance and ordersCount are taken from the info reply; the rest of
                // Global.user is left unchanged.
                Global.user.balance = user.balance;
                Global.user.ordersCount = user.ordersCount;
                balance.setText("￥" + KdUtils.toCurrency(user.balance));
                count++;
                if (count >= 2) {
                    DataBase.getInstance().saveAccount(Global.user);
                }
            } else if (result.tag.equals(userTag)) {
                User user = (User) result.data;
                LogUtils.d("登录数据---->"+result.json);
                try {
                    // Exceptions while setting the two counts are logged so the nickname below
                    // still updates.
                    tv_collectAmount.setText(user.collect);
                    tv_concern_count.setText(user.concern);
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
                // The fresh nickname is copied first so showUser draws it along with the avatar.
                Global.user.nickname = user.nickname;
                if (Global.user != null) {
                    showUser();
                }
                count++;
                if (count >= 2) {
                    DataBase.getInstance().saveAccount(Global.user);
                }
            }
        }
    }
}
