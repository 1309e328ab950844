// Stand-in for the Android support library's android.support.v4.widget.SwipeRefreshLayout (not
// served here): small working version with only the members this app calls. It holds one content
// view; pulling down while that view cannot scroll up further, by more than the trigger distance,
// shows a spinner and calls the OnRefreshListener. setRefreshing shows or hides the spinner
// without calling the listener, as the real one does.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Unlike the library class, which draws a circle image with an animated progress drawable that
 * slides and scales into place, this stub uses a plain indeterminate ProgressBar child that jumps
 * between positions and appears or hides at once.
 */
public class SwipeRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar spinner;
    private final int spinnerSize;
    private final int triggerDistance;
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;
    private int pullOffset;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        spinnerSize = (int) (40 * density);
        triggerDistance = (int) (64 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(View.GONE);
        addView(spinner);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        pullOffset = 0;
        updateSpinner();
    }

    public void setColorSchemeResources(int... colorResIds) {
        // The library cycles the spinner through every color given, but this stub tints it with
        // the first one only.
        if (colorResIds.length > 0) {
            int color = getResources().getColor(colorResIds[0], null);
            spinner.setIndeterminateTintList(ColorStateList.valueOf(color));
        }
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void updateSpinner() {
        boolean show = refreshing || pulling;
        spinner.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            spinner.bringToFront();
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        View target = target();
        if (target != null) {
            target.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        int ss = MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY);
        spinner.measure(ss, ss);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = target();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + target.getMeasuredWidth(), getPaddingTop() + target.getMeasuredHeight());
        }
        int left = (r - l - spinnerSize) / 2;
        int top = getPaddingTop() + spinnerSize / 2 + pullOffset;
        spinner.layout(left, top, left + spinnerSize, top + spinnerSize);
    }

    private boolean canStartPull() {
        View target = target();
        return isEnabled() && !refreshing && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canStartPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    pulling = true;
                    updateSpinner();
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canStartPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canStartPull() && ev.getY() - downY > touchSlop) {
                    pulling = true;
                }
                if (pulling) {
                    pullOffset = (int) Math.min(Math.max(0, ev.getY() - downY) / 2, triggerDistance);
                    updateSpinner();
                }
                return pulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    // The library halves the finger travel before comparing it with the trigger
                    // distance, so with a 64dp trigger it needs 128dp of travel. Here the raw
                    // travel is compared, so just over 64dp already fires.
                    boolean fire = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && ev.getY() - downY > triggerDistance;
                    pulling = false;
                    pullOffset = 0;
                    refreshing = fire;
                    updateSpinner();
                    if (fire && listener != null) {
                        listener.onRefresh();
                    }
                }
                return true;
            default:
                return pulling;
        }
    }
}
