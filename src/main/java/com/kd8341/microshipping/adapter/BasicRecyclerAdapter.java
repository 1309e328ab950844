/*
 * Keeps an append-only data list and an optional header view. getItemViewType, getItemCount and
 * getRealPosition shift by one only while mHeaderView is non-null, so changing the header
 * refreshes the whole list. Header holders wrap the single header view and are never bound. Data
 * holders come from the subclass's onCreate and are filled by onBind.
 */
package com.kd8341.microshipping.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.kd8341.microshipping.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 带头部视图的 RecyclerView 适配器基类。
 * 有头部时第 0 项是头部，数据项的真实位置为 position - 1。
 * 子类实现 onCreate 创建数据项的 ViewHolder，onBind 绑定数据。
 */
public abstract class BasicRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    private ArrayList<T> mDatas = new ArrayList<>();
    private View mHeaderView;

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    /**
     * 追加数据并刷新
     */
    public void addDatas(ArrayList<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
        // Refreshes even when datas is null, which leaves the list unchanged.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        // Every data row reports TYPE_NORMAL, so onCreate receives 1 unless a subclass overrides
        // this method.
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new Holder(mHeaderView);
        }
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The header view is shown as supplied, so it needs no binding.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // For example, with a header, position 3 reads mDatas index 2.
        int realPosition = getRealPosition(position);
        try {
            onBind(viewHolder, realPosition, mDatas.get(realPosition));
        } catch (UnsupportedEncodingException e) {
            // A bind that fails on encoding is logged, and the row keeps whatever it showed
            // before.
            LogUtils.e(e.toString());
        }
    }

    private int getRealPosition(int position) {
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // For example, 5 items plus a header gives 6 rows.
        return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, T data) throws UnsupportedEncodingException;

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
