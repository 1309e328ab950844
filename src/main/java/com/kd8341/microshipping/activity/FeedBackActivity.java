/*
 * Feedback form: the user picks one of three types, shown as radio-style TextViews, writes a note,
 * and submits it as a POST together with the login parameters. The tag returned by the request is
 * stored, and KdHandle acts only on the matching response, closing the screen when the server
 * returns code 0.
 */
package com.kd8341.microshipping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;

import java.util.Map;

import newx.app.BaseActivity;
import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.Utils;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Must equal the number of type1..typeN views in the layout, since init resolves one id per
     * index.
     */
    private final int COUNT=3;
    /**
     * Selected type as the string "1" to "3"; stays null until a type is tapped, which blocks
     * submit.
     */
    private String check;
    private EditText note;
    private HttpHandle handle;
    private TextView[] type=new TextView[COUNT];

    private String tag;

    public FeedBackActivity() {
        // The handler is built in the constructor, so it exists before any request is sent.
        handle=new  KdHandle();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_feedback);
        init();
    }

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.type1:
                check(1);
                break;
            case R.id.type2:
                check(2);
                break;
            case R.id.type3:
                check(3);
                break;
            case R.id.submit:
                submit();
        }
    }
    private void init(){
        note=(EditText) findViewById(R.id.note);
        String p = getPackageName();
        for(int i=0;i<COUNT;i++){
            // Ids are resolved by name, so type1, type2 and type3 must exist in the layout.
            int id=getResources().getIdentifier("type" + (i+1), "id", p);
            type[i]=(TextView) findViewById(id);
            type[i].setOnClickListener(this);
        }
        findViewById(R.id.submit).setOnClickListener(this);
    }
    private void check(int number) {
        check=number+"";
        for(int i=0;i<COUNT;i++){
            // check(2) gives index 1 the selected icon and the other two the plain icon, so only
            // one type looks chosen.
            int d=i+1==number?R.mipmap.ic_radio_sel:R.mipmap.ic_radio;
            type[i].setCompoundDrawablesWithIntrinsicBounds(d, 0, 0, 0);
        }
    }
    private void submit(){
        if(Utils.isEmpty(check)){
            Utils.showToast(FeedBackActivity.this, "请选择一个类型！");
            return;
        }
        // Length is measured after trimming, so a note of only spaces counts as empty; up to 200
        // characters is accepted.
        String str=note.getText().toString().trim();
        if(str.length()>200){
            Utils.showToast(FeedBackActivity.this,"不能超过200字哦");
            return;
        }
        if(str.length()<=0){
            Utils.showToast(FeedBackActivity.this,"内容不能为空哦");
            return;
        }
        Map<String, Object> params = KdUtils.getLoginParams();
        params.put("type", check);
        params.put("content", str);
        // The returned tag lets KdHandle tell this submit's response apart from other results.
        tag = HttpRequest.getInstance().execute(this, Urls.feedback, "POST", params, Obj.class, handle,false);
    }
    class KdHandle extends HttpHandle{
        @Override
        public void onNoResponse(String tag) {
            super.onNoResponse(tag);
        }
        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            if (result.tag.equals(FeedBackActivity.this.tag)){
                try{
                    // The raw JSON is parsed rather than result.data; a parse failure shows the
                    // exception text as a toast.
                    JSONObject js = new JSONObject(result.json);
                    int code = js.getInt("code");
                    if (code == 0) {
                        Utils.showToast(FeedBackActivity.this, "提交成功！");
                        FeedBackActivity.this.finish();
                    } else {
                        Utils.showToast(FeedBackActivity.this, "数据请求失败");
                    }
                }catch (Exception e){
                    Utils.showToast(FeedBackActivity.this, e.toString());
                }
            }
        }
    }
}
