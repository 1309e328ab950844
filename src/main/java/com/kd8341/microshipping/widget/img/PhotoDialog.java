/*
 * A bottom sheet dialog offering three buttons: take a photo with the camera, pick from the
 * gallery, or cancel. show(count, listener) stores the number of free slots and the path listener
 * before showing. The context must be an Activity, because both actions start an activity for a
 * result on it. Camera results come back with request code 1 and gallery results with code 2.
 * Every click dismisses the dialog.
 */
package com.kd8341.microshipping.widget.img;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.util.Constant;

import java.io.File;

public class PhotoDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private int count;
	private OnTakePhotoListener listener;

	public PhotoDialog(Context context) {
		super(context, R.style.DialogTheme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_dialog_add);
		// Full screen width, docked to the bottom.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		
		((TextView) findViewById(R.id.take_photo)).setOnClickListener(this);
		((TextView) findViewById(R.id.select)).setOnClickListener(this);
		((TextView) findViewById(R.id.cancel)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File cameraPath = new File(Constant.Photo.PATH);
			// The directory must exist before the camera app can write the file into it.
			if (!cameraPath.exists()) {
				cameraPath.mkdirs();
			}
			// The timestamp gives each capture its own name, for example IMG_<millis>.jpg.
			String path = Constant.Photo.PATH + "/IMG_" +System.currentTimeMillis()+ ".jpg";
			File file = new File(path);
			if (listener!=null) {
				// The path is reported before launch because the camera writes to EXTRA_OUTPUT,
				// and the caller needs the path to find the file afterwards.
				listener.onTakePhoto(path);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			((Activity)context).startActivityForResult(intent, 1);
			break;
		case R.id.select:
			Intent intent1 = new Intent(context, ImageGridActivity.class);
			// The free-slot count passed to show is handed to the picker.
			intent1.putExtra("count", count);
			((Activity)context).startActivityForResult(intent1, 2);
			break;
			default:
				break;
		}
		// Runs for all three buttons, so cancel only closes the dialog.
		dismiss();
	}
	
	public void show(int count, OnTakePhotoListener listener) {
		this.count = count;
		this.listener = listener;
		show();
	}
	
	public interface OnTakePhotoListener {
		void onTakePhoto(String path);
	}
}
