// Stand-in for the Android support library's android.support.v7.widget.GridLayoutManager (not
// served here): small working version with only the members this app calls. It places the items
// in rows of spanCount equal cells, vertically; each row is as tall as its tallest item.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        this.spanCount = spanCount;
    }

    @Override
    int layoutItems(RecyclerView rv, List<RecyclerView.ViewHolder> holders, int width) {
        // Leftover pixels stay unused; the library spreads them over the cells.
        int cell = width / spanCount;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < holders.size(); i++) {
            int column = i % spanCount;
            if (column == 0) {
                y += rowHeight;
                rowHeight = 0;
            }
            RecyclerView.ViewHolder h = holders.get(i);
            View v = h.itemView;
            rv.measureItem(v, cell);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            h.left = column * cell + lp.leftMargin;
            h.top = y + lp.topMargin;
            h.span = column;
            rowHeight = Math.max(rowHeight, lp.topMargin + v.getMeasuredHeight() + lp.bottomMargin);
        }
        return y + rowHeight;
    }
}
