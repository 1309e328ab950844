/*
 * Lets the user pick up to a given number of device photos, grouped by album, and returns them as
 * Picture objects. onCreate reads the limit from the "count" extra, sets up the header and grid,
 * and starts a background scan of the media store for albums; a Handler on the main thread then
 * shows the first album's images. Taps on grid cells add or remove paths in selectedImages and
 * keep count and the header label in step. Preview opens PreviewActivity with the selection, and
 * ok returns it as the activity result.
 */
package com.kd8341.microshipping.widget.img;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.widget.HeaderWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newx.app.BaseActivity;
import newx.util.UIUtils;
import newx.util.Utils;
import newx.widget.BaseXListAdapter;

public class ImageGridActivity extends BaseActivity implements View.OnClickListener {

    private ImgAdapter adapter;
    private GridView gridView;

    /**
     * Defaults to 1 when the starting intent has no "count" extra.
     */
    private int total;//可选最大数量
    /**
     * Equals selectedImages.size(), because each add or remove below changes both together.
     */
    private int count = 0;//当前选中数量

    private TextView preview;

    /**
     * Written by the scan thread and read on the main thread; null until the scan finishes.
     */
    private List<Album> folders;
    private TextView folder;
    private AlbumDialog albumDialog;

    private ContentResolver resolver;
    private HeaderWidget header;

    private ArrayList<String> selectedImages = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_activity_grid);

        total = getIntent().getIntExtra("count", 1);
        resolver = getContentResolver();

        header = (HeaderWidget) findViewById(R.id.header);
        preview = (TextView) findViewById(R.id.preview);
        preview.setOnClickListener(this);
        setDone();


        gridView = (GridView) findViewById(R.id.gridView);
        adapter = new ImgAdapter(this);
        gridView.setAdapter(adapter);

        initAlbums();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.folder:
                // Choosing an album replaces the grid contents but keeps selectedImages, so picks
                // from other albums still count toward the limit.
                albumDialog.show(folders, new AlbumDialog.OnAlbumSelectListener() {
                    @Override
                    public void onAlbumSelected(Album album) {
                        folder.setText(album.name);
                        adapter.setItems(getAlbumImgs(album.name), false);
                    }
                });
                break;
            case R.id.preview:
                Intent preview = new Intent(this, PreviewActivity.class);
                // Preview starts at the first selected picture; the preview button is only visible
                // while count is above zero.
                preview.putExtra("index", 0);
                preview.putParcelableArrayListExtra("pics", convert());
                startActivity(preview);
                break;
        }
    }

    //完成
    public void ok(View v) {
        // Public with one View parameter, the signature that the header's name-based click handler
        // looks up; returns the selection with RESULT_OK and closes the activity.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("pics", convert());
        setResult(RESULT_OK, intent);
        finish();
    }

    //初始化相册
    private void initAlbums() {
        folder = (TextView) findViewById(R.id.folder);
        folder.setOnClickListener(this);
        albumDialog = new AlbumDialog(this);

        // Created on the main thread during onCreate, so handleMessage runs there and may touch
        // the views; the empty message only signals that folders is ready.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (folders != null && !folders.isEmpty()) {
                    Album album = folders.get(0);
                    folder.setText(album.name);
                    // The first album in scan order becomes the initial grid content and the
                    // folder label.
                    adapter.setItems(getAlbumImgs(album.name), false);
                } else {
                    Utils.showToast(ImageGridActivity.this, "在您手机上没找到照片！");
                }
                // A dialog opened before the scan ended is given the albums now.
                if (albumDialog.isShowing()) {
                    onClick(folder);
                }
            }
        };

        // The media-store query runs off the main thread, and its result reaches the UI only
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                folders = getAlbums();
                Message msg = new Message();
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Wraps each selected path in a Picture, keeping the selection order.
     */
    private ArrayList<Picture> convert() {
        ArrayList<Picture> list = new ArrayList<Picture>();
        for (String path : selectedImages) {
            Picture picture = new Picture(path, true);
            list.add(picture);
        }
        return list;
    }

    private void setDone() {
        // The label reads, for example, 完成(2/9) when two of nine are picked.
        header.setTextRight("完成(" + count + "/" + total + ")");
        preview.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private List<Album> getAlbums() {
        List<Album> list = new ArrayList<Album>();
        Map<String, Album> map = new HashMap<String, Album>();
        // No sort order is given, so albums appear in the order their first image is met while
        // walking the cursor back from its last row.
        Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI,
                new String[]{ImageColumns.DATA, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.SIZE}, null, null, null);
        // moveToNext fails on an empty cursor, which leaves the list empty; otherwise the loop
        // starts at the last row.
        if (cursor != null && cursor.moveToNext()) {
            cursor.moveToLast();
            do {
                int size = cursor.getInt(cursor.getColumnIndex(ImageColumns.SIZE));
                // Images under 10240 bytes are skipped; inside a do-while, continue still runs
                // moveToPrevious, so the walk goes on.
                if (size < 10 * 1024) {
                    continue;
                }

                String bucket = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
                // The first image met in a bucket becomes its cover, and later ones only raise its
                // count; three qualifying rows in one bucket give one Album with count 3.
                if (map.keySet().contains(bucket)) {
                    map.get(bucket).count++;
                } else {
                    String path = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
                    Album a = new Album(bucket, path, 1);
                    map.put(bucket, a);
                    list.add(a);
                }
            } while (cursor.moveToPrevious());
        } else {
            list = new ArrayList<Album>();
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    private List<String> getAlbumImgs(String bucket) {
        List<String> list = null;
        // Selects one bucket's images in ascending DATE_ADDED order; walking from the last row
        // lists the most recently added first, keeping only files above 10240 bytes.
        Cursor c = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[]{ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATA, ImageColumns.DATE_ADDED, ImageColumns.SIZE}, ImageColumns.BUCKET_DISPLAY_NAME + " = ?", new String[]{bucket}, ImageColumns.DATE_ADDED);
        if (c != null && c.moveToNext()) {
            list = new ArrayList<String>();
            c.moveToLast();
            do {
                long size = c.getLong(c.getColumnIndex(ImageColumns.SIZE));
                if (size > 10 * 1024) {
                    list.add(c.getString(c.getColumnIndex(ImageColumns.DATA)));
                }
            } while (c.moveToPrevious());
        } else {
            list = new ArrayList<String>();
        }
        if (c != null) {
            c.close();
        }
        return list;
    }

    class ImgAdapter extends BaseXListAdapter<String> {
        private FrameLayout.LayoutParams params;

        public ImgAdapter(Context context) {
            super(context);

            // Each cell is a square a third of the screen wide; a screen 1080 pixels wide gives
            // 360-pixel cells.
            int side = UIUtils.getScreenW(context) / 3;
            params = new FrameLayout.LayoutParams(side, side);
        }

        @Override
        public View getListView(int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                convertView = inflate(R.layout.row_img_grid, null);
                holder = new Holder();
                holder.check = (ImageView) convertView.findViewById(R.id.check);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.img.setLayoutParams(params);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final String path = getItem(position);
            KdUtils.loadLocalImage(ImageGridActivity.this, path, holder.img);

            // Selection state is reapplied on every bind, because a recycled cell may still show
            // another image's overlay.
            if (selectedImages.contains(path)) {
                // A translucent black filter dims selected images.
                holder.img.setColorFilter(Color.parseColor("#77000000"));
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.img.setColorFilter(null);
                holder.check.setVisibility(View.GONE);
            }
            // A fresh listener on each bind captures this cell's path and holder, so a recycled
            // cell toggles the image it now shows.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedImages.contains(path)) {
                        selectedImages.remove(path);
                        count--;

                        holder.img.setColorFilter(null);
                        holder.check.setVisibility(View.GONE);
                        setDone();
                    } else {
                        // At the limit a new pick is ignored, while deselecting always works; with
                        // total 3 and three chosen, a fourth tap does nothing.
                        if (count >= total) {
                            return;
                        }
                        selectedImages.add(path);
                        count++;

                        holder.img.setColorFilter(Color.parseColor("#77000000"));
                        holder.check.setVisibility(View.VISIBLE);
                        setDone();
                    }
                }
            });
            return convertView;
        }

        class Holder {
            ImageView img, check;
        }
    }
}
