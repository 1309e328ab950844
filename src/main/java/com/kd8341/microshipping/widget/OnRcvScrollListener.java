/*
 * Detects that a RecyclerView has reached its end. Each scroll event records the last visible
 * adapter position. When scrolling settles to idle, the position is read again and compared with
 * the adapter's item count, and onBottom is called if the last item is showing. Subclasses
 * override onBottom; the base version only logs.
 */
package com.kd8341.microshipping.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.kd8341.microshipping.util.LogUtils;

/**
 * RecyclerView 滑到底部的监听：滚动停下时最后一项可见就回调 onBottom()。
 * 支持 LinearLayoutManager（含 GridLayoutManager、MyLinearLayoutManager）和
 * StaggeredGridLayoutManager。
 */
public class OnRcvScrollListener extends RecyclerView.OnScrollListener {
    private int lastVisibleItemPosition = -1;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        lastVisibleItemPosition = findLastVisibleItemPosition(recyclerView);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The check runs only once scrolling has stopped, not on every scroll frame; with no
        // adapter there is no item count to compare against.
        if (newState != RecyclerView.SCROLL_STATE_IDLE || recyclerView.getAdapter() == null) {
            return;
        }
        lastVisibleItemPosition = findLastVisibleItemPosition(recyclerView);
        int totalItemCount = recyclerView.getAdapter().getItemCount();
        // Example: with 20 items the last index is 19, so a last visible position of 19 triggers
        // onBottom. An empty adapter or a list with no attached children never does, and neither
        // does the -1 returned for an unknown layout manager.
        if (recyclerView.getChildCount() > 0 && totalItemCount > 0
                && lastVisibleItemPosition >= totalItemCount - 1) {
            onBottom();
        }
    }

    private int findLastVisibleItemPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // 瀑布流每列的最后可见位置，取最大值
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // Starting from -1 keeps the result at -1 when no span reports a visible item.
            int max = -1;
            for (int position : lastPositions) {
                max = Math.max(max, position);
            }
            return max;
        }
        // Any other layout manager, or none at all, yields -1, so onBottom is never reached.
        return -1;
    }

    /**
     * 滑到底部，子类在这里加载下一页
     */
    public void onBottom() {
        LogUtils.d("OnRcvScrollListener onBottom");
    }
}
