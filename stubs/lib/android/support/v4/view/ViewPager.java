// Stand-in for the Android support library's android.support.v4.view.ViewPager (not served here):
// small working version with only the members this app calls. It keeps the pages within the
// offscreen limit of the current one instantiated through its PagerAdapter, lays the current page
// out in its bounds and the others beside it, tells page change listeners, and turns a horizontal
// swipe of more than a quarter of its width into a page change (no scroll animation).
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;

    private static class Item {
        final Object object;
        final int position;

        Item(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    private PagerAdapter adapter;
    private int current;
    private int offscreenLimit = 1;
    private final List<Item> items = new ArrayList<Item>();
    private OnPageChangeListener listener;
    private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (Item item : items) {
                this.adapter.destroyItem(this, item.position, item.object);
            }
            items.clear();
        }
        this.adapter = adapter;
        current = 0;
        scrollTo(0, 0);
        populate();
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    /**
     * smoothScroll is ignored and the page changes at once, whereas the library animates the move
     * when it is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        scrollTo(0, 0);
        populate();
        requestLayout();
        if (changed) {
            for (OnPageChangeListener l : allListeners()) {
                l.onPageSelected(item);
            }
            for (OnPageChangeListener l : allListeners()) {
                l.onPageScrolled(item, 0f, 0);
            }
        }
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private List<OnPageChangeListener> allListeners() {
        List<OnPageChangeListener> all = new ArrayList<OnPageChangeListener>();
        if (listener != null) {
            all.add(listener);
        }
        all.addAll(listeners);
        return all;
    }

    // Pages outside [current - limit, current + limit] are destroyed first, so an adapter that
    // reuses views can take them back, then the missing ones inside are instantiated.
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (current >= count) {
            current = Math.max(0, count - 1);
        }
        int first = current - offscreenLimit;
        int last = Math.min(count - 1, current + offscreenLimit);
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            if (item.position < first || item.position > last) {
                items.remove(i);
                adapter.destroyItem(this, item.position, item.object);
            }
        }
        for (int p = Math.max(0, first); p <= last; p++) {
            if (findItem(p) == null) {
                items.add(new Item(adapter.instantiateItem(this, p), p));
            }
        }
    }

    private Item findItem(int position) {
        for (Item item : items) {
            if (item.position == position) {
                return item;
            }
        }
        return null;
    }

    private int positionOf(View child) {
        for (Item item : items) {
            if (adapter.isViewFromObject(child, item.object)) {
                return item.position;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int h = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(ws, hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            // Pages are placed by their offset from the current one, so getScrollX is 0 at rest,
            // whereas the library lays pages at absolute positions and scrolls to the current page
            // times the width.
            int offset = (position < 0 ? 0 : position - current) * width;
            int left = getPaddingLeft() + offset;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Unlike the library, this does not first check whether a child can scroll
                // horizontally itself, so it takes over such swipes too.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    startDrag();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    if ((current == 0 && dx > 0) || (current == adapter.getCount() - 1 && dx < 0)) {
                        dx = 0;
                    }
                    scrollTo((int) -dx, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    scrollTo(0, 0);
                    int target = current;
                    // Only distance decides the page here; the library also turns a fast, short
                    // fling into a page change.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx < -getWidth() / 4f) {
                        target++;
                    } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 4f) {
                        target--;
                    }
                    setCurrentItem(target);
                    // The state goes straight from dragging to idle; the library reports settling
                    // in between while it animates to the page.
                    for (OnPageChangeListener l : allListeners()) {
                        l.onPageScrollStateChanged(STATE_IDLE);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        for (OnPageChangeListener l : allListeners()) {
            l.onPageScrollStateChanged(STATE_DRAGGING);
        }
    }
}
