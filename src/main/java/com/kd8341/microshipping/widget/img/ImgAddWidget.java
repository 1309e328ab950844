/*
 * Shows the chosen pictures as a grid, with one extra "add" cell at the end while fewer than max
 * are held. Tapping the add cell opens PhotoDialog and passes it the number of free slots. Tapping
 * a picture opens PreviewActivity with the whole list and that picture's index. The badge on a
 * picture removes it. init sets the limit, the listener and the starting list. add appends
 * pictures the caller has obtained, and every change ends with notifyDataSetChanged so the grid
 * redraws.
 */
package com.kd8341.microshipping.widget.img;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.util.KdUtils;

import java.util.ArrayList;
import java.util.List;

import newx.util.UIUtils;
import newx.widget.NoScrollGridView;

public class ImgAddWidget extends FrameLayout {
	private Context context;
	private NoScrollGridView gridView;
	/**
	 * Stays 0 until init runs; with a limit of 0, getCount never adds the add cell.
	 */
	private int max;
	private PhotoDialog photoDialog;
	private PhotoDialog.OnTakePhotoListener takePhotoListener;
	
	private ArrayList<Picture> pics = new ArrayList<Picture>();
	private ImgAddAdapter adapter;
	
	private boolean visible = false;
	private boolean fillData = false;
	private String path;
	
	public ImgAddWidget(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.photo_widget_add, this);
		gridView = (NoScrollGridView) findViewById(R.id.gridView);
		adapter = new ImgAddAdapter(context);
		gridView.setAdapter(adapter);
		photoDialog = new PhotoDialog(context);
	}
	
	public void init(int max, ArrayList<Picture> defaults, PhotoDialog.OnTakePhotoListener takePhotoListener) {
		this.max = max;
		this.takePhotoListener = takePhotoListener;
		// The caller's list is kept, not copied, so add and delete change that same list object.
		pics = defaults;
		if (pics == null) {
			pics = new ArrayList<Picture>();
		}
		adapter.notifyDataSetChanged();
	}
	
	public void add(List<Picture> pics) {
		if (pics != null && !pics.isEmpty()) {
			this.pics.addAll(pics);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the live list, not a copy, so edits made through it show up in the grid at its next
	 * refresh.
	 */
	public List<Picture> getImages() {
		if (pics == null) {
			return new ArrayList<Picture>();
		}
		return pics;
	}
	
	private void delete(int index) {
		// Removing shifts later pictures down one place; the refresh rebuilds the cells so each
		// click handler gets its new position.
		pics.remove(index);
		adapter.notifyDataSetChanged();
	}

	class ImgAddAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private LayoutParams params;
		
		public ImgAddAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Square cells about a quarter of the screen wide; on a 1080 px screen, 1080/4-30 =
			// 240 px per side.
			int pictureWidth = UIUtils.getScreenW(context)/4-30;
			params = new LayoutParams(pictureWidth, pictureWidth);
		}
		
		@Override
		public int getCount() {
			// one extra cell for the "add" button while below the limit
			if (pics.size()<max) {
				// For example, with max 9 and 3 pictures this gives 4 cells, and the last one is
				// the add cell.
				return pics.size()+1;
			}
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads pics directly, so no item or id lookup is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView==null) {
				convertView = inflater.inflate(R.layout.photo_item_add, null);
				holder = new Holder();
				holder.delete = (ImageView) convertView.findViewById(R.id.delete);
				holder.pic = (ImageView) convertView.findViewById(R.id.pic);
				// The size is set only on a freshly inflated cell, because a recycled cell already
				// carries it.
				holder.pic.setLayoutParams(params);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			// This position exists only when getCount added the extra cell, so it marks the add
			// cell.
			if (pics.size()==position) {
				KdUtils.loadImage(context, R.mipmap.photo_add_element, holder.pic);
				// Reset on every bind, because a recycled picture cell may still show its delete
				// badge.
				holder.delete.setVisibility(View.GONE);
				holder.pic.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Free slots, for example max 9 with 4 pictures gives 5.
						photoDialog.show(max - pics.size(), takePhotoListener);
					}
				});
			}else {
				Picture pic = pics.get(position);
				if (pic.isLocal) {
					KdUtils.loadLocalImage(context, pic.path, holder.pic);
				}else {
					KdUtils.loadImage(context, pic.path, holder.pic);
				}
				holder.pic.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PreviewActivity.class);
						intent.putExtra("index", position);
						// The Picture objects must be Parcelable to travel in the intent; the
						// preview receives its own copy of the list.
						intent.putParcelableArrayListExtra("pics", pics);
						context.startActivity(intent);
					}
				});
				// Turned back on here for a cell that may have been the add cell before.
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						delete(position);
					}
				});
			}
			return convertView;
		}
		
		class Holder {
			ImageView pic;
			ImageView delete;
		}
	}
}
