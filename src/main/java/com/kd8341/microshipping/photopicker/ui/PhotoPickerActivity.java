/*
 * A headless step that collects image paths and returns them as its result. onCreate works out how
 * many more images may be picked, then either shows PhotoDialog or opens ImageGridActivity for
 * that count. onActivityResult appends what came back, and done returns the combined list. The
 * waiting flag, which the startActivityForResult override sets, lets the dialog's dismiss listener
 * tell a real choice from a cancel.
 */
package com.kd8341.microshipping.photopicker.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.kd8341.microshipping.widget.img.ImageGridActivity;
import com.kd8341.microshipping.widget.img.PhotoDialog;
import com.kd8341.microshipping.widget.img.Picture;

import java.util.ArrayList;

import newx.app.BaseActivity;

/**
 * 图片选择：拍照（"show_camera"）或交给相册选图页面 ImageGridActivity，
 * 把新选的图片接在已选的（"default_result"）后面，以 "select_result" 返回。
 * 最多 "max_select_count" 张，单选模式（"select_count_mode" 为 0）只选一张。
 */
public class PhotoPickerActivity extends BaseActivity {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_result";
    public static final String EXTRA_RESULT = "select_result";

    /**
     * Request codes tell the camera result apart from the album result in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    private ArrayList<String> selected = new ArrayList<String>();
    private String cameraPath;
    private boolean waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to at most 9 images.
        int max = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        // A missing mode counts as multi-select. Single mode caps the count at 1 and ignores
        // earlier selections.
        if (getIntent().getIntExtra(EXTRA_SELECT_MODE, 1) == 0) {
            max = 1;
        } else {
            ArrayList<String> old = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
            if (old != null) {
                for (String path : old) {
                    // "000000" 是调用方"添加图片"格子的占位项
                    if (!"000000".equals(path)) {
                        selected.add(path);
                    }
                }
            }
        }
        // The number still free. For example, max 9 with 3 earlier paths leaves 6 for the dialog
        // or album.
        int count = max - selected.size();
        if (count <= 0) {
            // With no room left, the earlier selection is returned at once and no picker opens.
            done();
            return;
        }

        if (getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            PhotoDialog dialog = new PhotoDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 取消时没有打开相机或相册
                    if (!waiting) {
                        finish();
                    }
                }
            });
            // count limits how many images the dialog may deliver. The path it hands over is kept
            // for onActivityResult.
            dialog.show(count, new PhotoDialog.OnTakePhotoListener() {
                @Override
                public void onTakePhoto(String path) {
                    cameraPath = path;
                }
            });
        } else {
            // Without the camera option, the activity goes straight to the album grid, which
            // receives the remaining count as "count".
            Intent intent = new Intent(this, ImageGridActivity.class);
            intent.putExtra("count", count);
            startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Set for every launch made through this activity, so the dialog's dismiss listener does
        // not finish while a picker is open.
        waiting = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick finishes without a result, so the caller receives
        // RESULT_CANCELED and its earlier list is not touched.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // A camera result only counts if a path was recorded earlier through onTakePhoto.
        if (requestCode == REQUEST_CAMERA && cameraPath != null) {
            selected.add(cameraPath);
        } else if (requestCode == REQUEST_ALBUM && data != null) {
            ArrayList<Picture> pics = data.getParcelableArrayListExtra("pics");
            if (pics != null) {
                for (Picture pic : pics) {
                    // Skips paths already chosen, so images picked again from the album are not
                    // duplicated.
                    if (!selected.contains(pic.path)) {
                        selected.add(pic.path);
                    }
                }
            }
        }
        done();
    }

    private void done() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_RESULT, selected);
        setResult(RESULT_OK, intent);
        finish();
    }
}
