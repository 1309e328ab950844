/*
 * Gives a ViewPager one ImageView per URL. Each view is created when the pager asks for that page
 * and removed when the pager drops it. A null list is replaced with an empty one, so the pager
 * then shows no pages.
 */
package com.kd8341.microshipping.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kd8341.microshipping.util.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 图片浏览的 ViewPager 适配器：每页一张网络图片。
 */
public class PictureAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<String> mUrls;

    public PictureAdapter(Context context, ArrayList<String> urls) {
        mContext = context;
        mUrls = urls != null ? urls : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoaderUtils.displayImage(mUrls.get(position), imageView);
        // Each page fills the pager, and FIT_CENTER scales the whole image to fit without
        // cropping.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
