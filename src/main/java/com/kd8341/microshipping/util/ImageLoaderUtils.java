/*
 * Wraps the Universal Image Loader singleton. initLoader configures it with the app context,
 * initOptions builds one shared set of display options, and displayImage loads a URL into a view
 * with those options. Both init methods have to run before the first displayImage.
 */
package com.kd8341.microshipping.util;

import android.widget.ImageView;

import com.kd8341.microshipping.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import newx.app.Config;

/**
 * 网络图片加载（Universal Image Loader），内存与磁盘缓存
 */
public class ImageLoaderUtils {
    private static DisplayImageOptions options;

    /**
     * Universal Image Loader refuses to display before init, so this must run first, for example
     * at app start.
     */
    public static void initLoader() {
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(Config.getAppContext()).build());
    }

    public static void initOptions() {
        // The same placeholder covers loading, an empty URI and failure. Results are cached in
        // memory and on disk, so repeated URLs are not downloaded again.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_error)
                .showImageForEmptyUri(R.mipmap.default_error)
                .showImageOnFail(R.mipmap.default_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static void displayImage(String url, ImageView view) {
        // Uses the shared options set by initOptions.
        ImageLoader.getInstance().displayImage(url, view, options);
    }
}
