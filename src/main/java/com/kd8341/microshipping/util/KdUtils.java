/*
 * Static helpers for text checks, request parameter maps, JSON result parsing, date and currency
 * formatting, image loading and compression, dialing, unit conversion and file deletion. The class
 * keeps no state of its own, but getLoginParams reads and may fill Global.user, and both zipImg
 * variants write under Constant.Photo.PATH. Several methods report failure with a fallback value
 * (null, false, 0 or an empty string) instead of throwing.
 */
package com.kd8341.microshipping.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.dialog.ConfirmDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import newx.component.image.ImageManager;
import newx.component.net.Result;
import newx.util.FileUtils;
import newx.util.Utils;

import org.json.JSONObject;

public class KdUtils {

    /**
     * 判断字符串是否为空
     *
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        // True for null, for the empty string, or for any string containing the text "null":
        // "nullable" gives true, while a whitespace-only " " gives false, unlike isNull.
        return str == null || str.equals("") || str.contains("null");
    }

    /**
     * 获取SDK版本号
     *
     * @return 版本号
     */
    public static int getSDKVersionNumber() {
        int sdkVersion = 0;
        try {
            // Build.VERSION.SDK is a string; if it does not parse as an int, the caught exception
            // leaves the result at 0.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {

        }
        return sdkVersion;
    }

    /**
     * 判断sdcard是否被挂载
     *
     * @return true 存在 false 不存在
     */
    public static boolean isExitsSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 初始化输入框清除图标
     *
     * @param text
     * @param icon
     */
    public static void initInputClear(final EditText text, final ImageView icon) {
        // On focus the clear icon shows only if the field already has text; losing focus hides it.
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String content = text.getText().toString();
                icon.setVisibility(hasFocus && content.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = text.getText().toString();
                // Runs after every edit whatever the focus, so typing the first character shows
                // the icon and deleting the last one hides it.
                icon.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which then hides the icon.
                text.setText("");
            }
        });
    }

    /**
     * 创建请求参数体
     *
     * @return
     */
    public static Map<String, Object> getParams() {
        // A new mutable map on each call, so callers can add entries without affecting other
        // requests.
        Map<String, Object> params = new HashMap<>();
        return params;
    }

    /**
     * 创建登录后请求参数体
     *
     * @return
     */
    public static Map<String, Object> getLoginParams() {
        // Precondition: an account is either already in Global.user or stored in the database; a
        // loaded account is cached in Global.user for later calls.
        if (Global.user == null) {
            Global.user = DataBase.getInstance().getAccount();
        }
        Map<String, Object> params = new HashMap<>();
        params.put(Constant.ACCESS_TOKEN, Global.user.accessToken);
        return params;
    }

    /**
     * http请求结果转换方法
     *
     * @param result 请求结果
     * @param t      索引类
     * @param <T>    类模板
     * @return T
     */
    public static <T> T parse(Result result, Class<? extends T> t) {
        // Expects a JSON object whose "data" entry holds the model; malformed JSON, a missing key
        // or a failed conversion all leave the result null.
        T model = null;
        try {
            JSONObject json = new JSONObject(result.json);
            model = Utils.fromJson(json.getString("data"), t);
        } catch (Exception e) {
        }
        return model;
    }

    /**
     * 格式化日期
     *
     * @param c
     * @param format
     * @return
     */
    public static String formateDate(Calendar c, String format) {
        // An empty format falls back to year-month-day and 24-hour time with seconds.
        if (Utils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        // A new SimpleDateFormat is made per call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(c.getTime());
    }

    /**
     * 日期format中传入的时间在当前时间之前
     *
     * @param date
     * @param format
     * @return
     */
    public static boolean beforeNow(String date, String format) {
        if (Utils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            // Text that does not match the pattern returns false instead of throwing; a time equal
            // to now also returns false, because before is strict.
            Date t = sdf.parse(date);
            return t.before(new Date());
        } catch (ParseException e) {
        }
        return false;
    }

    /**
     * double到表示货币的String转换
     *
     * @param value
     * @return
     */
    public static String toCurrency(double value) {
        String currency = "0.00";
        // Always two decimals, with DecimalFormat's default half-even rounding: 1234.5 gives
        // "1234.50" and 0.125 gives "0.12".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        currency = decimalFormat.format(value);
        // Small negatives such as -0.004 format as "-0.00", which is shown as "0.00" instead.
        if ("-0.00".equals(currency)) {
            currency = "0.00";
        }
        return currency;
    }

    /**
     * @param ctx
     * @param path  本地路径
     * @param image
     */
    public static void loadLocalImage(Context ctx, String path, ImageView image) {

        // A null path or view is ignored; an empty path is still handed to Glide.
        if (path == null || image == null) {
            return;
        }

        Glide.with(ctx)
                .load(path)
                .into(image);
    }

    /**
     * 加载图片资源
     *
     * @param ctx
     * @param url   图片URL
     * @param image
     */
    public static void loadImage(Context ctx, String url, ImageView image) {
        // Skips loading when Utils.isEmpty reports the URL as empty, so the view keeps what it
        // showed before.
        if (Utils.isEmpty(url)) {
            return;
        }

        Glide.with(ctx)
                .load(url)
                .into(image);
    }

    /**
     * The int goes to Glide's integer load, which treats it as an Android resource id.
     */
    public static void loadImage(Context ctx, int url, ImageView image) {
        Glide.with(ctx).load(url).into(image);
    }

    public static String zipImg(Context ctx, String path) {
        String zipPath = "";

        // Scaled against the Constant.Photo width and height; a null bitmap counts as failure and
        // gives an empty result plus a toast.
        Bitmap bm = ImageManager.scaleImage(path, Constant.Photo.WIDTH, Constant.Photo.HEIGHT);
        if (bm == null) {
            Utils.showToast(ctx, "图片压缩失败！");
        } else {
            // Every call writes the same temp.jpg, so each compression overwrites the previous
            // output.
            File f = new File(Constant.Photo.PATH + "/temp.jpg");
            if (FileUtils.saveToFile(ImageManager.Bitmap2Bytes(bm, 80), f)) {
                zipPath = Constant.Photo.PATH + "/temp.jpg";
            } else {
                Utils.showToast(ctx, "图片压缩失败！");
            }
        }
        return zipPath;
    }

    /**
     * 压缩图片
     *
     * @param ctx
     * @param path 图片原路径
     * @param index 压缩的第几张图片
     * @return 压缩后图片路径
     */
    public static String zipImg(Context ctx, String path, int index) {

        String zipPath = "";

        Bitmap bm = ImageManager.scaleImage(path, Constant.Photo.WIDTH, Constant.Photo.HEIGHT);
        if (bm == null) {
            Utils.showToast(ctx, "图片压缩失败！");
        } else {
            // The index keeps outputs apart, e.g. index 2 writes PATH + "/temp2.jpg", so several
            // photos can be compressed before any of them is used.
            zipPath = Constant.Photo.PATH + "/temp"+index+".jpg";
            File parent = new File(Constant.Photo.PATH);
            // Creates the photo directory first, so the save does not fail because the folder is
            // missing.
            if(!parent.exists()){
                parent.mkdirs();
            }
            File f = new File(zipPath);
            if (!FileUtils.saveToFile(ImageManager.Bitmap2Bytes(bm, 80), f)) {
                // Resets the path on a failed save, so the caller is not handed the path of a file
                // that was not written.
                zipPath = "";
                Utils.showToast(ctx, "图片压缩失败！");
            }
        }
        return zipPath;
    }

    /**
     * 调用拨打电话
     *
     * @param context
     * @param phoneNumber
     */
    public static void call(Context context, String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to start
        // the call.
        Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(it);
    }

    /**
     * 请求拨打客服电话
     */
    public static void callService(final Context context) {
        // Dialing happens only from the positive button; the negative button has a null listener.
        new ConfirmDialog(context)
                .setCaption("拨打客服电话 " + "400-0000-000")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KdUtils.call(context, "4000000000");
                    }
                }).show();
    }

    /**
     * 根据手机分辨率从dp转成px
     *
     * @param context
     * @return
     */
    public static int dpTopx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest value for positive input: density 2.0
        // and 10.3dp give 20.6 + 0.5 = 21.1, so 21.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机分辨率从px转成dp
     *
     * @param pxValue
     * @return
     */
    public static int pxTodp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding: density 1.5 and 25px give 16.67 + 0.5 = 17.17, so 17.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 递归删除目录
     *
     * @param file
     */
    public static void RecursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        // A path that is neither a file nor a directory, such as one that does not exist, falls
        // through untouched.
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // listFiles returns null on an I/O error; in that case only the directory itself is
            // deleted.
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                RecursionDeleteFile(f);
            }
            // Children are deleted first because File.delete fails on a non-empty directory; the
            // results of the delete calls are ignored.
            file.delete();
        }
    }

    public static boolean isNull(String str) {
        // Unlike isEmpty, this trims first, so "  " counts as null while "null" does not.
        return str == null || "".equals(str.trim());
    }

    public static boolean getStatusSD() {
        // Same check as isExitsSdcard.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 判断用户的服务是否过期
     *
     * @param expryYear
     * @param expryMonth
     * @param expryDay
     * @return
     */
    public static boolean isOverDate(int expryYear, int expryMonth, int expryDay) {
        Calendar cal = Calendar.getInstance();
        //jvm 提供的获取系统时间的方法
        int year = cal.get(Calendar.YEAR); //年
        int month = cal.get(Calendar.MONTH) + 1; //月 因为jvm 获取月份时 是从0始的 所以要 + 1
        int day = cal.get(Calendar.DAY_OF_MONTH); //日

        // Packs each date as year*10000 + month*100 + day so that one integer comparison orders
        // them, e.g. month 3 and day 5 add 305; the comparison is strictly greater, so the expiry
        // day itself is not yet over.
        return year * 10000 + month * 100 + day > expryYear * 10000 + expryMonth * 100 + expryDay;
    }
}
