/*
 * Collects a help request and posts it as an order form. The request is either typed text or an
 * audio clip passed in the launching intent, plus up to four photos, a service time, an address, a
 * title and a reward chosen on a slider. Views are wired in onCreate through init and initSeekBar.
 * The address picker, photo picker and photo preview return through onActivityResult into the
 * position field and the shared imagePaths list. submit validates the fields, builds the parameter
 * map and stores the request tag, which KdHandle matches to open the payment screen with the
 * parsed order and close this one.
 */
package com.kd8341.microshipping.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kd8341.microshipping.PaoNanApplication;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.AudioPlayer;
import com.kd8341.microshipping.component.BMap;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.dialog.TimeDialog;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.model.Order;
import com.kd8341.microshipping.model.Position;
import com.kd8341.microshipping.photopicker.SelectModel;
import com.kd8341.microshipping.photopicker.intent.PhotoPickerIntent;
import com.kd8341.microshipping.photopicker.intent.PhotoPreviewIntent;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import newx.app.BaseActivity;
import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes that let onActivityResult tell picker results from preview results; the
	 * address picker uses the literal 1 instead.
	 */
	private static final int REQUEST_CAMERA_CODE = 10;
	private static final int REQUEST_PREVIEW_CODE = 20;
	private final String TAG = "LOG_TAG";

	private Context mContext;
	private TimeDialog timeDlg;
	private TextView address, time, length, seekNumber;
	private EditText require, title;
	private ImageView play;
	private String audioPath, audioLength;
	private AudioPlayer player;
	private boolean playing;
	private Bitmap thumb;
	private SeekBar seekBar;
	/**
	 * Reward in whole units, kept in 5..500 by the slider mapping; 5 is both the starting value
	 * and the minimum.
	 */
	private int range = 5;// 范围默认值
	private String submitTag;
	private Position position;
	private GridView gridView;
	private GridAdapter gridAdapter;
	/**
	 * Selected photo paths followed by the "000000" sentinel that the grid draws as the add-photo
	 * tile. GridAdapter holds this same list object, so changes here show in the grid.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Sets or clears only the translucent-status bit in the window flags and writes the attributes
	 * back, leaving other flags as they were.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	/**
	 * Receives the HTTP callbacks for this screen; only the response whose tag matches submitTag
	 * is acted on.
	 */
	private HttpHandle handle = new KdHandle();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		mContext = this;
		
		gridView = (GridView) findViewById(R.id.gridView);

		// A non-empty path means the request is an audio recording; it decides which input views
		// show and what submit sends.
		audioPath = getIntent().getStringExtra("path");
		audioLength = getIntent().getStringExtra("length");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.blue);

		init();
		initSeekBar();



		// The adapter wraps imagePaths itself, so the placeholder added two lines later still
		// appears in the grid; with the list empty at construction, the adapter's five-item check
		// does nothing.
		gridAdapter = new GridAdapter(imagePaths);
		gridView.setNumColumns(4);
		imagePaths.add("000000");
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                Object o = parent.getItemAtPosition(position);
                String imgs = (String) o;
                // Tapping the add tile opens the multi-select picker capped at four photos;
                // tapping a photo opens the preview at that index, which can return an edited
                // list.
                if ("000000".equals(imgs)) {
                    PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
                    intent.setSelectModel(SelectModel.MULTI);
                    intent.setShowCarema(true); // 是否显示拍照
                    intent.setMaxTotal(4); // 最多选择照片数量
                    intent.setSelectedPaths(imagePaths); // 已选中的照片地址， 用于回显选中状态
                    startActivityForResult(intent, REQUEST_CAMERA_CODE);
                } else {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(mContext);
                    intent.setCurrentItem(position);
                    intent.setPhotoPaths(imagePaths);
                    startActivityForResult(intent, REQUEST_PREVIEW_CODE);
                }
            }
        });
        gridView.setAdapter(gridAdapter);
        // Photos go with text requests only, so the grid is hidden when an audio path was given.
        if (TextUtils.isEmpty(audioPath)){
            gridView.setVisibility(View.VISIBLE);
        }else {
            gridView.setVisibility(View.GONE);
        }


    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the address picker; its Position supplies the shipper coordinates that
		// submit sends.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			position = (Position) data
					.getSerializableExtra("position");
			if (position != null) {
				address.setText(position.address);
			}
		}
		
	    // Both photo results replace the whole list through loadAdpater rather than appending to
	    // it.
	    if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    Log.d(TAG, "list: list = [" +list.size() );
                    gridView.setVisibility(View.VISIBLE);

                    loadAdpater(list);
                    break;
                case REQUEST_PREVIEW_CODE:
                    ArrayList<String> ListExtra = data.getStringArrayListExtra("preview_result");
                    loadAdpater(ListExtra);
                    LogUtils.d(ListExtra.size()+"<------");
                    break;
            }
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address:
			Intent i = new Intent(this, AddressActivity.class);
			startActivityForResult(i, 1);
			break;
		case R.id.time:
			// The time dialog is created once and reused; its callback writes the chosen text into
			// the time field, which submit then requires.
			if (timeDlg == null) {
				timeDlg = new TimeDialog(this,
						new TimeDialog.OnChooseTimeListener() {
							@Override
							public void onChooseTime(String time) {
								HelpActivity.this.time.setText(time);
							}
						});
			}
			timeDlg.show();
			break;
		case R.id.submit:
			submit();
			break;
		case R.id.play:
			play();
			break;
		}
	}

	/**
	 * Shows either the text requirement field or the recording player, depending on whether
	 * audioPath is empty.
	 */
	private void init() {
		require = (EditText) findViewById(R.id.require);
		require.setVisibility(Utils.isEmpty(audioPath) ? View.VISIBLE
				: View.GONE);
		findViewById(R.id.recording_container).setVisibility(
				Utils.isEmpty(audioPath) ? View.GONE : View.VISIBLE);
		length = (TextView) findViewById(R.id.length);
		length.setText(audioLength + " 秒");

		play = (ImageView) findViewById(R.id.play);
		play.setOnClickListener(this);

		time = (TextView) findViewById(R.id.time);
		time.setOnClickListener(this);

		address = (TextView) findViewById(R.id.address);
		address.setOnClickListener(this);

		title = (EditText) findViewById(R.id.subject);

		findViewById(R.id.submit).setOnClickListener(this);

		player = new AudioPlayer();
	}

	private void initSeekBar() {
		thumb = BitmapFactory.decodeResource(getResources(),
				R.mipmap.seekbar_thumb); // 滑块图标
		seekNumber = (TextView) findViewById(R.id.seekNumber);
		seekNumber.setTextSize(16);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setMax(500);
		// Inverse of the mapping in onProgressChanged: range 5 gives progress 0 and range 500
		// gives 500.
		final int progress = (range - 5) * 500 / 495;
		seekBar.setProgress(progress);
		// Runs setSeekNumber 100 ms later on the UI thread, because it reads the progress drawable
		// bounds and the label width, which stay zero until the views are measured.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(100);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setSeekNumber(progress);
						}
					});
				} catch (InterruptedException e) {
				}
			}
		}.start();
		// The label grows to 22 while dragging and returns to 16 on release.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					seekNumber.setTextSize(16);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					seekNumber.setTextSize(22);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					// Maps progress 0..500 onto 5..500 with integer division. For example, 250
					// gives 5 + 123750/500 = 252. Only user drags update range.
					range = 5 + progress * 495 / 500;
					setSeekNumber(progress);
				}
			}
		});
	}

	/**
	 * Places the reward text over the thumb. len is the thumb's share of the track width. delta
	 * centres the label and shifts it by up to a quarter thumb width toward the middle. At
	 * progress 250 the shift is zero and delta is minus half the label width; at 0 the label moves
	 * right by a quarter thumb width.
	 */
	private void setSeekNumber(int progress) {
		seekNumber.setText(range + "元");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int paddingLeft = seekBar.getPaddingLeft();
			int paddingRight = seekBar.getPaddingRight();
			Rect rect = seekBar.getProgressDrawable().getBounds();
			float len = progress * 1.0f / 500f * rect.width();
			float delta = (250 - progress) * 1.0f / 500f
					/ 2 * thumb.getWidth() - seekNumber.getWidth() / 2;
		    seekNumber.setX(seekBar.getX() + paddingLeft + len + delta);
		}
	}

	private void play() {
		if (player.isPlaying()) {
			play.setImageResource(R.mipmap.ic_play);
			player.pause();
		} else {
			// playing stays true while paused, so the next tap resumes with start() rather than
			// reloading the file. It is reset when playback completes or does not start.
			if (playing) {
				player.start();
			} else {
				player.play(audioPath, new AudioPlayer.OnPlayListener() {
					@Override
					public void onPlayComplete() {
						play.setImageResource(R.mipmap.ic_play);
						playing = false;
					}
				});
			}
			// The icon follows the player's actual state after the call, not the requested one.
			playing = player.isPlaying();
			play.setImageResource(playing ? R.mipmap.ic_pause : R.mipmap.ic_play);
		}
	}

	/**
	 * Validates in order: requirement text (text requests only, 1 to 200 characters after
	 * trimming), then time, address, and title (1 to 10 characters). It stops at the first failure
	 * with a toast and sends no request.
	 */
	private void submit() {
		String requireStr = "";
		if (Utils.isEmpty(audioPath)) {
			requireStr = require.getText().toString().trim();
			if (Utils.isEmpty(requireStr) || requireStr.length() > 200) {
				Utils.showToast(this, "需求内容必须在 200 字以内！");
				return;
			}
		}
		String timeStr = time.getText().toString();
		if (Utils.isEmpty(timeStr)) {
			Utils.showToast(this, "请输入服务时间！");
			return;
		}
		String addressStr = address.getText().toString();
		if (Utils.isEmpty(addressStr)) {
			Utils.showToast(this, "请输入地址！");
			return;
		}
		String titleStr = title.getText().toString();
		if (Utils.isEmpty(titleStr) || titleStr.length() > 10) {
			Utils.showToast(this, "标题必须在 10 字以内！");
			return;
		}

		// Starts from the login parameters and adds the order fields; orderType is 2 for every
		// request from this screen.
		Map<String, Object> params = KdUtils.getLoginParams();
		params.put("orderType", "2");
		params.put("bookTime", timeStr);
		params.put("name", titleStr);
		// In debug mode the price is fixed at 0.01 whatever the slider shows.
		if (PaoNanApplication.DEBUG_MODE) {
			params.put("price", "0.01");
		} else {
			params.put("price", range + "");

		}
		params.put("shipperAddress", addressStr);
		// Shipper coordinates come from the picked address position, while lon and lat are the
		// device's location at submit time.
		params.put("shipperLon", position.lon + "");// 起始点经度
		params.put("shipperLat", position.lat + "");// 起始点纬度
		Position location = BMap.getInstance().requestLocation();
		params.put("lon", location.lon + "");// 提交订单点经度
		params.put("lat", location.lat + "");// 提交订单点纬度
		// 去掉"添加图片"占位项，只保留真实图片路径
		ArrayList<String> realPaths = getRealPath(new ArrayList<String>(imagePaths));
		if (realPaths.size() > 0) {
			List<File> files = new ArrayList<>();
			// Each photo is compressed to a new file with index 0, 1, 2… in list order, and the
			// results go as one File array under fileImg[].
			for (int i = 0, index = 0; i < realPaths.size(); i++) {
				String path = KdUtils.zipImg(mContext, realPaths.get(i),
						index++);
				File file = new File(path);
				files.add(file);
			}
			File[] filesArr = files.toArray(new File[files.size()]);
			params.put("fileImg[]", filesArr);
		}
		// Text requests send the note; audio requests send the clip length and the audio file
		// instead.
		if (Utils.isEmpty(audioPath)) {
			gridView.setVisibility(View.VISIBLE);
			params.put("note", requireStr);
		} else {
			gridView.setVisibility(View.GONE);
			params.put("length", audioLength);
			params.put("file", new File(audioPath));
		}
		// The returned tag is kept so KdHandle can pick out this order's response.
		submitTag = HttpRequest.getInstance().postForm(this, Urls.order, params,
				Obj.class, handle, false);
	}

	/**
	 * Rebuilds imagePaths from the returned list with the placeholder moved to the end, then sets
	 * a fresh adapter over it. For example, [a, 000000, b] becomes [a, b, 000000]. The incoming
	 * list is changed as well.
	 */
	private void loadAdpater(ArrayList<String> paths) {
		if (imagePaths != null && imagePaths.size() > 0) {
			imagePaths.clear();
		}
		if (paths.contains("000000")) {
			paths.remove("000000");
		}
		paths.add("000000");
		imagePaths.addAll(paths);

		gridAdapter = new GridAdapter(imagePaths);
		gridView.setAdapter(gridAdapter);

		try {
			JSONArray obj = new JSONArray(imagePaths);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    // 移除"添加图片"占位项
    private ArrayList<String> getRealPath(ArrayList<String> pathList) {
        // Drops entries containing the sentinel from the given list in place and returns that same
        // list.
        for (int i = 0; i < pathList.size(); i++) {
            if (pathList.get(i).contains("000000")) {
                pathList.remove(pathList.get(i));
            }
        }
        return pathList;
    }
	/**
	 * Four photos plus the placeholder make five entries, and the constructor then removes the
	 * last one, so the add tile disappears once the four-photo limit is reached. Because listUrls
	 * is the activity's imagePaths, that removal changes that list too.
	 */
	private class GridAdapter extends BaseAdapter {

		private ArrayList<String> listUrls;
		private LayoutInflater inflater;

		public GridAdapter(ArrayList<String> listUrls) {
			this.listUrls = listUrls;
			if (listUrls.size() == 5) {
				listUrls.remove(listUrls.size() - 1);
			}
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return listUrls.size();
		}

		@Override
		public String getItem(int position) {
			return listUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.item_image, parent, false);
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = listUrls.get(position);
			// The sentinel draws the add-image icon; every other entry is loaded by Glide
			// centre-cropped, with a fallback image while loading and on error.
			if (path.equals("000000")) {
				holder.image.setImageResource(R.mipmap.ic_add_image);
			} else {
				Glide.with(mContext)
						.load(path)
						.placeholder(R.mipmap.default_error)
						.error(R.mipmap.default_error).centerCrop()
						.crossFade().into(holder.image);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView image;
		}

	}

	class KdHandle extends HttpHandle {
		@Override
		public void onNoResponse(String tag) {
			super.onNoResponse(tag);
		}

		@Override
		public void onRequestFinish(Result result) {
			super.onRequestFinish(result);
			LogUtils.d(result.json+"---------------");
			// Success needs a JSON body whose code is 0: the order is parsed from the result and
			// passed to PayActivity, and this screen closes. A non-zero code shows a failure
			// toast; a malformed body or a missing code lands in the catch, which shows the
			// exception text.
			if (result.tag.equals(submitTag)) {
				Obj data = (Obj) result.data;
                try {
				int code = new JSONObject(result.json).getInt("code");
					if (code == 0) {
					Order order = KdUtils.parse(result, Order.class);
					Intent i = new Intent(HelpActivity.this, PayActivity.class);
					i.putExtra("order", order);
					startActivity(i);
					finish();
				} else {
					Utils.showToast(HelpActivity.this, "数据请求失败");
				}
                } catch (Exception e) {
                    Utils.showToast(HelpActivity.this, e.toString());
                }
			}
		}
	}

}
