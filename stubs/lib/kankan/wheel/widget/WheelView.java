// Stand-in for the android-wheel (kankan) widget kankan.wheel.widget.WheelView.
// Kind: small WORKING wheel (a View, written from the app's calls). Items come from its adapter;
// it draws the current item in the middle with its neighbours above and below (as many rows as
// setVisibleItems asks for). A drag moves by whole items, a tap on a row above or below the middle
// moves to that row. Every change of the current item is told to the changing listeners as
// (oldValue, newValue).
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

    private static final int DEFAULT_TEXT_SIZE_SP = 18;

    private final List<OnWheelChangedListener> changingListeners =
            new ArrayList<OnWheelChangedListener>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private float downY;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        setClickable(true);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item at index (kept inside the adapter's items; 0 when there are none) and
     * tells the changing listeners when the item changed.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            // With no items the current item drops to 0, and the listeners hear the change if it
            // was not 0 already. The library's WheelView instead returns without changing anything
            // when its adapter is missing or empty.
            index = 0;
        } else {
            // An index outside the items is clamped to the first or last one, so
            // setCurrentItem(99) on 5 items lands on 4. When not cyclic, the library's WheelView
            // ignores such an index and keeps its current item.
            index = Math.max(0, Math.min(count - 1, index));
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener listener
                : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        if (listener != null) {
            changingListeners.add(listener);
        }
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private float textSizePx() {
        int sp = viewAdapter == null ? DEFAULT_TEXT_SIZE_SP : viewAdapter.getTextSize();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }

    private int itemHeight() {
        return Math.max(1, Math.round(textSizePx() * 2f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSizePx());
        float widest = 0;
        for (int i = 0; i < itemsCount(); i++) {
            CharSequence text = viewAdapter.getItemText(i);
            if (text != null) {
                widest = Math.max(widest, textPaint.measureText(text.toString()));
            }
        }
        int desiredWidth = Math.round(widest + textSizePx()) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(desiredWidth, getSuggestedMinimumWidth()),
                        widthMeasureSpec),
                resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()),
                        heightMeasureSpec));
    }

    /** Top of the middle row. */
    private float middleTop() {
        int inner = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (inner - itemHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = itemHeight();
        float top = middleTop();
        float centerX = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);

        int count = itemsCount();
        if (count == 0) {
            return;
        }
        textPaint.setTextSize(textSizePx());
        int color = viewAdapter.getTextColor();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineOffset = (h - fm.bottom - fm.top) / 2f;
        int half = visibleItems / 2;
        for (int offset = -half; offset <= half; offset++) {
            int index = currentItem + offset;
            if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = viewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            int alpha = offset == 0 ? 255 : Math.max(60, 200 - 60 * Math.abs(offset));
            textPaint.setColor((color & 0x00FFFFFF) | (alpha * Color.alpha(color) / 255) << 24);
            canvas.drawText(text.toString(), centerX, top + offset * h + baselineOffset,
                    textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - downY;
                int h = itemHeight();
                if (Math.abs(dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    float rel = event.getY() - middleTop();
                    int rows = (int) Math.floor(rel / h);
                    if (rows != 0) {
                        setCurrentItem(currentItem + rows);
                    }
                    performClick();
                } else {
                    // A drag moves only when the finger lifts, by the drag distance rounded to
                    // whole items. For example, a drag of 2.6 item heights upward gives
                    // -round(-2.6) = +3 items. There is no fling or scrolling animation, unlike
                    // the library's WheelView, which scrolls as the finger moves and keeps going
                    // after a fling.
                    setCurrentItem(currentItem - Math.round(dy / h));
                }
                return true;
            default:
                return true;
        }
    }
}
