/*
 * ListView adapter for the drawer menu. Each row shows its text, an optional icon loaded from a
 * URL, and a highlight when it is the selected row. Selection lives in mSelect, and changeSelected
 * is how callers move it and get the selected module back. getItem always returns null and
 * getItemId always returns 0, so callers cannot use them to read the data.
 */
package com.kd8341.microshipping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.DrawerModule;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.kd8341.microshipping.util.KdUtils;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {

    /**
     * Starts at 0, so the first entry is highlighted before any selection is made.
     */
    int mSelect = 0;   //选中项
    private Context context;
    private ArrayList<DrawerModule> drawerModules;

    public DrawerAdapter(Context context, ArrayList<DrawerModule> drawerModules) {
        this.context = context;
        this.drawerModules = drawerModules;
    }

    @Override
    public int getCount() {
        return drawerModules.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder;
        // A new row inflates the layout and caches its views in a holder stored as the tag. A
        // recycled row reads that holder back, so the findViewById calls happen once per row view.
        if (null == convertView) {
            holder = new ViewHolder();
            // With a null parent, layout params on the row root in the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_drawer_layout, null);
            holder.drawerTextView = (TextView) convertView.findViewById(R.id.drawer_text);
            holder.drawerImageView = (ImageView) convertView.findViewById(R.id.drawer_image);
            holder.selectTag = (ImageView) convertView.findViewById(R.id.selectTag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.drawerTextView.setText(drawerModules.get(position).drawerText);
        // The image is loaded only when a URL is present; otherwise the recycled row's icon is
        // cleared.
        if (!KdUtils.isEmpty(drawerModules.get(position).drawerImageUrl)) {
            ImageLoaderUtils.displayImage(drawerModules.get(position).drawerImageUrl,holder.drawerImageView);
        } else {
            holder.drawerImageView.setImageDrawable(null);
        }
        // Both branches set the background and the tag's visibility, so a recycled row never keeps
        // another row's highlight.
        if (mSelect==position){
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.selectTag.setVisibility(View.VISIBLE);
        }else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.list_view_default));
            holder.selectTag.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        private TextView drawerTextView;
        private ImageView selectTag;
        private ImageView drawerImageView;

    }

    /**
     * 改变选中状态
     *
     * @param position 选中项
     */
    public DrawerModule changeSelected(int position) {
        // The list is redrawn only when the selection actually changes, but the module is returned
        // either way. An out-of-range position makes ArrayList.get throw IndexOutOfBoundsException
        // after mSelect has already been updated.
        if (position != mSelect) {
            mSelect = position;
            notifyDataSetChanged();
        }
        return drawerModules.get(position);
    }
}
