// Stand-in for the Android support library's android.support.v7.widget.StaggeredGridLayoutManager
// (not served here): small working version with only the members this app calls (and the visible
// position query its scroll listeners need). It places the items, in order, in
// spanCount equal columns, each item under the column that is shortest so far; vertical only.
package android.support.v7.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    private final int spanCount;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        // Any orientation but VERTICAL throws in this stub, unlike the support library, which also
        // lays items out horizontally.
        if (orientation != VERTICAL) {
            throw new IllegalArgumentException("This stand-in lays items out vertically only");
        }
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        this.spanCount = spanCount;
    }

    // For each column, the adapter position of its last (partly) visible item, or -1.
    public int[] findLastVisibleItemPositions(int[] into) {
        if (into == null) {
            into = new int[spanCount];
        } else if (into.length < spanCount) {
            throw new IllegalArgumentException("Provided int[]'s size must be more than or equal to span count. Expected:"
                    + spanCount + ", array size:" + into.length);
        }
        for (int span = 0; span < spanCount; span++) {
            into[span] = lastVisible(span);
        }
        return into;
    }

    @Override
    int layoutItems(RecyclerView rv, List<RecyclerView.ViewHolder> holders, int width) {
        int column = width / spanCount;
        int[] heights = new int[spanCount];
        for (RecyclerView.ViewHolder h : holders) {
            int span = 0;
            for (int s = 1; s < spanCount; s++) {
                if (heights[s] < heights[span]) {
                    span = s;
                }
            }
            View v = h.itemView;
            rv.measureItem(v, column);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            h.left = span * column + lp.leftMargin;
            h.top = heights[span] + lp.topMargin;
            h.span = span;
            heights[span] += lp.topMargin + v.getMeasuredHeight() + lp.bottomMargin;
        }
        int max = 0;
        for (int height : heights) {
            max = Math.max(max, height);
        }
        return max;
    }
}
