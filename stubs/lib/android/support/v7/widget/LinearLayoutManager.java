// Stand-in for the Android support library's android.support.v7.widget.LinearLayoutManager (not
// served here): small working version with only the members this app calls (and the visible
// position query its scroll listeners need). It stacks the items vertically, each across the
// RecyclerView's width; only the vertical, not reversed layout the app asks for is supported.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        if (orientation != VERTICAL || reverseLayout) {
            throw new IllegalArgumentException("This stand-in lays items out vertically, not reversed, only");
        }
    }

    public int findLastVisibleItemPosition() {
        return lastVisible(-1);
    }

    @Override
    int layoutItems(RecyclerView rv, List<RecyclerView.ViewHolder> holders, int width) {
        int y = 0;
        for (RecyclerView.ViewHolder h : holders) {
            View v = h.itemView;
            rv.measureItem(v, width);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            h.left = lp.leftMargin;
            h.top = y + lp.topMargin;
            h.span = 0;
            y += lp.topMargin + v.getMeasuredHeight() + lp.bottomMargin;
        }
        return y;
    }
}
