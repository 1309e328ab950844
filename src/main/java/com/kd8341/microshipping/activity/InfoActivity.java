/*
 * Shows and edits the signed-in user's profile as held in Global.user: avatar, real name, nickname
 * and phone. onResume copies Global.user into the views each time the screen returns, so changes
 * made in the name dialogs or in LoginActivity appear on return. A new avatar is chosen through
 * PhotoDialog, whose callback or onActivityResult stores the image file in path. uploadPic
 * compresses that file and posts it. KdHandle matches the reply by avatarTag, stores the returned
 * avatar URL in Global.user and saves the account.
 */
package com.kd8341.microshipping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.dialog.NameDialog;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.img.PhotoDialog;
import com.kd8341.microshipping.widget.img.Picture;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import newx.app.BaseActivity;
import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.UIUtils;
import newx.util.Utils;

import org.json.JSONObject;

public class InfoActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView avatar;
    private TextView name;
    private TextView title;
    private TextView tel;

    /**
     * Tag of the latest avatar upload; KdHandle compares each result's tag with it so that only
     * the upload reply is handled.
     */
    private String avatarTag;

    /**
     * Local file of the picked image, written by the PhotoDialog callback or onActivityResult and
     * read by uploadPic and by the success branch in KdHandle.
     */
    private String path;
    private PhotoDialog photoDlg;
    /**
     * Both name dialogs are built on first click and then reused; the int passed to NameDialog
     * picks which field it edits (1 for realName, 2 for nickname, judging by what each listener
     * reads back).
     */
    private NameDialog nameDlg;
    private NameDialog titleDlg;

    private HttpHandle handle = new KdHandle();

    class KdHandle extends HttpHandle {

        @Override
        public void onNoResponse(String tag) {
            super.onNoResponse(tag);
        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            if (result.tag.equals(avatarTag)) {
                try {
                    // Reads the raw JSON rather than result.data, since only code and data.avatar
                    // are needed; a missing key or bad JSON lands in the catch and shows the
                    // upload-failed toast.
                    JSONObject jsonObject = new JSONObject(result.json);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String userHead = jsonObject.getJSONObject("data").getString("avatar");
                        Global.user.avatar = userHead;
                        // Shows the local file at path instead of fetching the new URL, so the
                        // picture changes without another download.
                        KdUtils.loadLocalImage(InfoActivity.this, path, avatar);
                        // Persists the new avatar URL with the account so later launches see it.
                        DataBase.getInstance().saveAccount(Global.user);
                    }
                } catch (Exception e) {
                    Utils.showToast(InfoActivity.this, "头像上传失败！");
                }
                // The raw reply is logged for every avatar result, success or failure.
                LogUtils.i(result.json);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        avatar = (CircleImageView) findViewById(R.id.avatar);
        name = (TextView) findViewById(R.id.name);
        title = (TextView) findViewById(R.id.title_user);
        tel = (TextView) findViewById(R.id.tel);

        // The four rows are looked up by id name; each id must match a case in onClick or the
        // click does nothing.
        UIUtils.onClick(this, new String[] { "avatarLay", "nameLay", "titleLay", "telLay" }, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty or null avatar URL falls back to the bundled placeholder image.
        if (Utils.isEmpty(Global.user.avatar)) {
            avatar.setImageResource(R.mipmap.photo);
        } else {
            KdUtils.loadImage(this, Global.user.avatar, avatar);
        }
        name.setText(Global.user.realName);
        title.setText(Global.user.nickname);
        tel.setText(Global.user.username);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatarLay:
                loadImage();
                break;
            case R.id.nameLay:
                if (nameDlg == null) {
                    nameDlg = new NameDialog(this, 1, new NameDialog.OnModifyListener() {

                        @Override
                        public void onModify() {
                            // The listener only reads back Global.user.realName, so the label
                            // shows whatever the dialog stored there.
                            name.setText(Global.user.realName);
                        }
                    });
                }
                nameDlg.show();
                break;
            case R.id.titleLay:
                if (titleDlg == null) {
                    titleDlg = new NameDialog(this, 2, new NameDialog.OnModifyListener() {

                        @Override
                        public void onModify() {
                            title.setText(Global.user.nickname);
                        }
                    });
                }
                titleDlg.show();
                break;
            case R.id.telLay:
                // Changing the phone reuses the login screen; the new number appears through
                // onResume when the user comes back.
                Intent i = new Intent(this, LoginActivity.class);
                // LoginActivity titles itself "修改手机号" when "login" is false.
                i.putExtra("login", false);
                startActivity(i);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 carries no data and relies on path already having been set by the
        // onTakePhoto callback; code 2 returns a list of Picture under "pics" and only the first
        // is used.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                uploadPic();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                ArrayList<Picture> result = data.getParcelableArrayListExtra("pics");
                Picture p = result.get(0);
                path = p.path;
                uploadPic();
            }
        }
    }

    private void loadImage() {
        if (photoDlg == null)
            photoDlg = new PhotoDialog(this);
        photoDlg.show(1, new PhotoDialog.OnTakePhotoListener() {

            @Override
            public void onTakePhoto(String pathName) {
                path = pathName;
            }
        });
    }

    /**
     * 上传头像
     */
    private void uploadPic() {
        // With no recorded path nothing is sent.
        if (!Utils.isEmpty(path)) {
            // KdUtils.zipImg gives the path of a compressed copy; an empty result is treated as
            // failure and nothing is posted.
            String str = KdUtils.zipImg(this, path);
            if (Utils.isEmpty(str)) {
                Utils.showToast(this, "图片压缩失败！");
            } else {
                Map<String, Object> params = KdUtils.getLoginParams();
                // The compressed file goes out as form field "avatar" alongside the login
                // parameters.
                params.put("avatar", new File(str));
                avatarTag = HttpRequest.getInstance().postForm(this, Urls.avatar, params, Obj.class, handle, false);
            }
        }
    }
}
