/*
 * A full-screen pager that previews the pictures passed in the "pics" extra, starting at the
 * "index" extra. The header shows the position as current/total and updates on each page change.
 * Each page loads its picture from local storage or remotely, depending on isLocal. Only four
 * ImageViews exist, and pages reuse them in turn.
 */
package com.kd8341.microshipping.widget.img;

import android.content.Context;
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
import java.util.List;

import newx.app.BaseActivity;

public class PreviewActivity extends BaseActivity {
	
	private int index;
	private int count;
	private List<Picture> items;
	private PicPagerAdapter adapter;
	private ViewPager pager;
	private HeaderWidget header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity_preview);
		
		// Defaults to the first page when no index is given.
		index = getIntent().getIntExtra("index", 0);
		items = getIntent().getParcelableArrayListExtra("pics");
		// The list is used here without a null check, and the total is fixed at this point for the
		// header text.
		count = items.size();
		
		header = (HeaderWidget) findViewById(R.id.header);
		// For example, index 2 among 5 pictures shows "3/5".
		header.setTextRight((index+1)+"/"+ count);
		
		pager = (ViewPager) findViewById(R.id.viewPager);
		
		PicPagerAdapter adapter = new PicPagerAdapter(this);
		pager.setAdapter(adapter);
		pager.setCurrentItem(index, true);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// The page index is 0-based, so 1 is added for display.
				header.setTextRight((index+1)+"/"+ count);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	}
	
	class PicPagerAdapter extends PagerAdapter {

		// four image views are recycled across all pages
		private List<View> views = new ArrayList<View>(4);
		
		public PicPagerAdapter(Context context) {
			for (int i = 0; i < 4; i++) {
				ImageView iv = new ImageView(context);;
				views.add(iv);
			}
		}
		
		@Override
		public int getCount() {
			return items==null?0:items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This holds because instantiateItem returns the view itself as the page key.
			return view==object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewPager vp = (ViewPager) container;
			// Views are reused by position modulo 4; for example, page 5 uses view 1. By default
			// ViewPager keeps only the current page and one page on each side.
			ImageView iv = (ImageView) views.get(position%4);
			Picture picture = items.get(position);
			if (picture.isLocal) {
				KdUtils.loadLocalImage(PreviewActivity.this, picture.path, iv);
			}else {
				KdUtils.loadImage(PreviewActivity.this, picture.path, iv);
			}
			// Added at index 0 of the container.
			vp.addView(iv, 0);
			return iv;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager vp = (ViewPager) container;
			// Picks the same slot that instantiateItem used for this position.
			View view = views.get(position%4);
			vp.removeView(view);
		}
	}
}
