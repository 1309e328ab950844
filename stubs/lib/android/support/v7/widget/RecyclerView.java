// Stand-in for the Android support library's android.support.v7.widget.RecyclerView (not served
// here): small working version with only the members this app calls (including getAdapter and
// the scroll states its OnRcvScrollListener uses). It is a vertical scroller: it creates and
// binds a ViewHolder for every item of its Adapter (no recycling), keeps the item views as its
// children in adapter order, lets its LayoutManager place them (list, grid or staggered grid),
// scrolls by drag and fling, and tells OnScrollListeners. notifyDataSetChanged rebinds every item;
// notifyItemRemoved drops just that item.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library class, which keeps only the views near the screen, offsets them to scroll and
 * leaves getScrollY at 0, this stub keeps every item view as a child. It scrolls with the View's
 * own scroll offset, which the LayoutManager reads to find the visible items.
 */
public class RecyclerView extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<RecyclerView> views = new ArrayList<RecyclerView>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<RecyclerView>(views)) {
                rv.dataSetChanged();
            }
        }

        public final void notifyItemRemoved(int position) {
            for (RecyclerView rv : new ArrayList<RecyclerView>(views)) {
                rv.itemRemoved(position);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int itemViewType;
        // Place of the item in the content (inside the padding), set by the LayoutManager.
        int left;
        int top;
        int span;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        // Measures the items for the given inner width, sets each holder's left/top (and span),
        // and returns the height of the whole content.
        abstract int layoutItems(RecyclerView rv, List<ViewHolder> holders, int width);

        boolean isVisible(ViewHolder h) {
            RecyclerView rv = recyclerView;
            int start = rv.getScrollY();
            int end = start + rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom();
            int bottom = h.top + h.itemView.getMeasuredHeight();
            return h.top < end && (bottom > start || (bottom == h.top && h.top >= start));
        }

        // First or last visible adapter position, in one span (or any span when span < 0); -1 if none.
        int firstVisible(int span) {
            if (recyclerView != null) {
                List<ViewHolder> holders = recyclerView.holders;
                for (int i = 0; i < holders.size(); i++) {
                    ViewHolder h = holders.get(i);
                    if ((span < 0 || h.span == span) && isVisible(h)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        int lastVisible(int span) {
            if (recyclerView != null) {
                List<ViewHolder> holders = recyclerView.holders;
                for (int i = holders.size() - 1; i >= 0; i--) {
                    ViewHolder h = holders.get(i);
                    if ((span < 0 || h.span == span) && isVisible(h)) {
                        return i;
                    }
                }
            }
            return -1;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /**
     * The library's ItemAnimator is abstract, with animation callbacks to implement; this one has
     * no members.
     */
    public abstract static class ItemAnimator {
    }

    private Adapter<ViewHolder> adapter;
    private LayoutManager layout;
    // One holder per adapter position; holders.get(i).itemView is getChildAt(i).
    final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();
    private int contentHeight;
    private int scrollState = SCROLL_STATE_IDLE;
    private int lastFirst = -1;
    private int lastLast = -1;
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker velocity;
    private float downY;
    private float lastY;
    private boolean dragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        if (layoutManager != null && layoutManager.recyclerView != null && layoutManager.recyclerView != this) {
            throw new IllegalArgumentException("LayoutManager " + layoutManager
                    + " is already attached to a RecyclerView");
        }
        if (layout != null) {
            layout.recyclerView = null;
        }
        layout = layoutManager;
        if (layoutManager != null) {
            layoutManager.recyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.views.remove(this);
        }
        holders.clear();
        removeAllViews();
        this.adapter = (Adapter<ViewHolder>) adapter;
        if (adapter != null) {
            this.adapter.views.add(this);
            for (int i = 0; i < adapter.getItemCount(); i++) {
                insertHolder(i);
            }
        }
        // In the library scrollTo only logs a warning and does nothing. Here it works and puts the
        // view back at the top of the new content.
        scrollTo(0, 0);
        requestLayout();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * The library keeps the animator and runs it on item changes, but this stub ignores the
     * argument.
     */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    // ---- adapter changes ----

    private ViewHolder insertHolder(int position) {
        int type = adapter.getItemViewType(position);
        ViewHolder h = adapter.onCreateViewHolder(this, type);
        if (h.itemView.getParent() != null) {
            throw new IllegalStateException("ViewHolder views must not be attached when created.");
        }
        h.itemViewType = type;
        holders.add(position, h);
        addView(h.itemView, position);
        adapter.onBindViewHolder(h, position);
        return h;
    }

    private void removeHolder(int position) {
        holders.remove(position);
        removeViewAt(position);
    }

    private void rebind(int position) {
        ViewHolder h = holders.get(position);
        if (h.itemViewType == adapter.getItemViewType(position)) {
            adapter.onBindViewHolder(h, position);
        } else {
            removeHolder(position);
            insertHolder(position);
        }
    }

    void dataSetChanged() {
        int count = adapter.getItemCount();
        while (holders.size() > count) {
            removeHolder(holders.size() - 1);
        }
        for (int i = 0; i < count; i++) {
            if (i < holders.size()) {
                rebind(i);
            } else {
                insertHolder(i);
            }
        }
        requestLayout();
    }

    void itemRemoved(int position) {
        if (position >= 0 && position < holders.size()) {
            removeHolder(position);
            requestLayout();
        }
    }

    // ---- measuring and layout ----

    // Measures an item view for the given inner width; its height is free.
    void measureItem(View v, int width) {
        MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
        int ws = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                lp.leftMargin + lp.rightMargin, lp.width);
        int hs = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                lp.topMargin + lp.bottomMargin, lp.height);
        v.measure(ws, hs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        contentHeight = layout == null ? 0 : layout.layoutItems(this, holders, inner);
        int wanted = contentHeight + getPaddingTop() + getPaddingBottom();
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int height;
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                height = size;
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(wanted, size);
                break;
            default:
                height = wanted;
                break;
        }
        setMeasuredDimension(width, Math.max(height, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout == null) {
            return;
        }
        for (ViewHolder h : holders) {
            View v = h.itemView;
            int left = getPaddingLeft() + h.left;
            int top = getPaddingTop() + h.top;
            v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
        }
        if (getScrollY() > maxScroll()) {
            scrollTo(0, maxScroll());
        }
        // As the real one does, tell the scroll listeners when the visible range changed.
        if (layout.firstVisible(-1) != lastFirst || layout.lastVisible(-1) != lastLast) {
            dispatchScrolled(0, 0);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
                : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // The library requires its own RecyclerView.LayoutParams and lets the LayoutManager create
        // them. Here any MarginLayoutParams is accepted, and the view makes them itself.
        return p instanceof MarginLayoutParams;
    }

    // ---- scrolling ----

    private int maxScroll() {
        return Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    private void scrollClamped(int y) {
        scrollTo(0, Math.max(0, Math.min(y, maxScroll())));
    }

    @Override
    protected int computeVerticalScrollRange() {
        return contentHeight;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        dispatchScrolled(l - oldl, t - oldt);
    }

    private void dispatchScrolled(int dx, int dy) {
        if (layout != null) {
            lastFirst = layout.firstVisible(-1);
            lastLast = layout.lastVisible(-1);
        }
        for (OnScrollListener l : new ArrayList<OnScrollListener>(scrollListeners)) {
            l.onScrolled(this, dx, dy);
        }
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            for (OnScrollListener l : new ArrayList<OnScrollListener>(scrollListeners)) {
                l.onScrollStateChanged(this, state);
            }
        }
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void track(MotionEvent ev) {
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(ev);
    }

    private void endTouch(boolean fling) {
        int vy = 0;
        if (velocity != null) {
            velocity.computeCurrentVelocity(1000, maxFling);
            vy = (int) velocity.getYVelocity();
            velocity.recycle();
            velocity = null;
        }
        if (!dragging) {
            return;
        }
        dragging = false;
        if (fling && Math.abs(vy) > minFling && maxScroll() > 0) {
            scroller.fling(0, getScrollY(), 0, -vy, 0, 0, 0, maxScroll());
            setScrollState(SCROLL_STATE_SETTLING);
            postInvalidateOnAnimation();
        } else {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The library enters the dragging state once the finger passes the touch slop on
                // an axis the LayoutManager can scroll, even when the content fits. This stub also
                // needs content taller than the view, so a short list never reports
                // SCROLL_STATE_DRAGGING.
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop && maxScroll() > 0) {
                    startDrag();
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch(false);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop && maxScroll() > 0) {
                    startDrag();
                    lastY = y;
                }
                if (dragging) {
                    scrollClamped(getScrollY() + Math.round(lastY - y));
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                endTouch(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                endTouch(false);
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollClamped(scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }
}
