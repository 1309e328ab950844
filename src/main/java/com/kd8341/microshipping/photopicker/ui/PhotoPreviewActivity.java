/*
 * Full-screen pager over a list of local image paths, where the user can delete the current image.
 * onCreate copies the paths without placeholders. show rebuilds the pager at a clamped index, and
 * showIndex keeps the header's "n/total" in step. finish always returns the remaining paths, so
 * back navigation and deleting the last image both report to the caller.
 */
package com.kd8341.microshipping.photopicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.widget.HeaderWidget;

import java.util.ArrayList;

import newx.app.BaseActivity;

/**
 * 已选图片的全屏预览，可删除当前图片；离开时以 "preview_result" 返回留下的图片。
 */
public class PhotoPreviewActivity extends BaseActivity {

    public static final String EXTRA_PHOTOS = "extra_photos";
    public static final String EXTRA_CURRENT_ITEM = "extra_current_item";
    public static final String EXTRA_RESULT = "preview_result";

    private ArrayList<String> paths = new ArrayList<String>();
    private ViewPager pager;
    private HeaderWidget header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photopicker_activity_preview);

        ArrayList<String> photos = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
        if (photos != null) {
            for (String path : photos) {
                // "000000" 是调用方"添加图片"格子的占位项
                if (!"000000".equals(path)) {
                    paths.add(path);
                }
            }
        }

        header = (HeaderWidget) findViewById(R.id.header);
        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The requested start page is clamped in show. A missing extra opens the first image.
        show(getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0));
    }

    private void show(int index) {
        // Clamps into the valid range. With 5 paths, 7 becomes 4. With no paths the inner min
        // gives -1, and max turns that into 0.
        index = Math.max(0, Math.min(index, paths.size() - 1));
        // A fresh adapter rebuilds every page, so the pager no longer shows an image removed from
        // paths.
        pager.setAdapter(new PhotoPagerAdapter());
        pager.setCurrentItem(index);
        showIndex(index);
    }

    private void showIndex(int index) {
        // Shows a 1-based position, for example "2/5" on the second of five images, and "0/0" when
        // the list is empty.
        header.setTitle(paths.isEmpty() ? "0/0" : (index + 1) + "/" + paths.size());
    }

    //删除当前图片（标题栏右侧"删除"）
    public void delete(View v) {
        if (paths.isEmpty()) {
            return;
        }
        int index = pager.getCurrentItem();
        // The current item is removed from paths first. show(index) then lands on the next image,
        // or on the new last one when the last was deleted. For example, deleting index 2 of 3
        // shows index 1.
        paths.remove(index);
        if (paths.isEmpty()) {
            // Deleting the final image closes the screen and returns an empty list.
            finish();
        } else {
            show(index);
        }
    }

    @Override
    public void finish() {
        // Runs on every finish, including back presses, so the caller always gets RESULT_OK with
        // the paths that are left.
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, so a page matches only its own view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(PhotoPreviewActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Loads the image from its local path into a new view for each page. destroyItem
            // removes the view when the page leaves.
            KdUtils.loadLocalImage(PhotoPreviewActivity.this, paths.get(position), image);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
