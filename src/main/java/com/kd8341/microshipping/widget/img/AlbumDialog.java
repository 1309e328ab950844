/*
 * Shows a list of image albums in a bottom dialog and reports the tapped one to a listener.
 * Callers use show(items, listener), which stores both and rebinds the adapter once onCreate has
 * built it; the first show triggers onCreate, which binds the stored items itself. A tap calls the
 * listener and dismisses the dialog.
 */
package com.kd8341.microshipping.widget.img;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.widget.KdListView;

import java.util.List;

import newx.util.UIUtils;
import newx.widget.BaseXListAdapter;

public class AlbumDialog extends Dialog {
    private Context context;
    private List<Album> items;
    private AlbumAdapter adapter;
    private OnAlbumSelectListener listener;


    public AlbumDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_album);

        // Full width and two thirds of the screen height, anchored to the bottom; on a screen 1920
        // pixels high the window is 1280 pixels tall.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getScreenH(context) * 2 / 3);
        getWindow().setGravity(Gravity.BOTTOM);

        KdListView listView = (KdListView) findViewById(R.id.listView);
        adapter = new AlbumAdapter(context);
        listView.setAdapter(adapter);
        listView.forbidRefresh();
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of adapter items, with position 0 taken as the
                // list's header row; position 3 reads item 2.
                Album item = adapter.getItem(position - 1);
                // Uses the listener from the latest show call, so show must have been given a
                // listener before any row is tapped.
                listener.onAlbumSelected(item);
                dismiss();
            }
        });

        // Items are bound here on the first show; later calls to show rebind them.
        adapter.setItems(items, false);
    }

    public void show(List<Album> items, OnAlbumSelectListener listener) {
        this.items = items;
        this.listener = listener;
        // adapter is null until onCreate runs, so only later shows rebind here.
        if (adapter != null) {
            adapter.setItems(items, false);
        }
        show();
    }

    public interface OnAlbumSelectListener {
        void onAlbumSelected(Album album);
    }

    class AlbumAdapter extends BaseXListAdapter<Album> {
        public AlbumAdapter(Context context) {
            super(context);
        }

        @Override
        public View getListView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                // Rows are recycled: a new row caches its child views in a Holder tag, and a
                // reused row reads them back instead of searching again.
                convertView = inflate(R.layout.row_album, null);
                holder = new Holder();
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.pic = (ImageView) convertView.findViewById(R.id.pic);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Album item = getItem(position);
            KdUtils.loadLocalImage(AlbumDialog.this.context, item.firstImgPath, holder.pic);
            holder.name.setText(item.name);
            holder.count.setText(item.count + " 张");
            return convertView;
        }

        class Holder {
            TextView name, count;
            ImageView pic;
        }
    }
}
