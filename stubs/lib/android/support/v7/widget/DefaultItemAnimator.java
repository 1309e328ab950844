// Stand-in for the Android support library's android.support.v7.widget.DefaultItemAnimator (not
// served here): small working version with only the member this app calls, its constructor. It
// fades in an item view added by notifyItemInserted; other changes show at once.
package android.support.v7.widget;

import android.view.View;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
    private static final long ADD_DURATION = 120;

    public DefaultItemAnimator() {
    }

    @Override
    void animateAdd(RecyclerView.ViewHolder holder) {
        View v = holder.itemView;
        v.setAlpha(0f);
        v.animate().alpha(1f).setDuration(ADD_DURATION).start();
    }
}
