// Stand-in for the Android support library's android.support.v4.widget.DrawerLayout (not served
// here): small working version with only the members this app calls. The first child is the
// content; a child whose layout_gravity is left/start or right/end is a drawer. A closed drawer is
// laid out just outside the edge and made invisible; an open one sits at its edge over a dimmed
// content. Drawers open and close at once (no slide animation); a tap on the dimmed content
// closes them, and a swipe in from the edge opens one unless the lock mode forbids it.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * Unlike the library class, which extends ViewGroup and moves its drawers with a ViewDragHelper,
 * this stub extends FrameLayout. FrameLayout measures and places every child first, and onLayout
 * then only shifts each drawer sideways to its open or closed spot.
 */
public class DrawerLayout extends FrameLayout {
    /**
     * The library also defines LOCK_MODE_LOCKED_OPEN and LOCK_MODE_UNDEFINED, and locking open
     * opens the drawer. This stub only stores any other value, which stops edge swipes but opens
     * nothing.
     */
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private static final int STATE_IDLE = 0;
    private static final int SCRIM_COLOR = 0x99000000;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private final Set<View> openDrawers = new HashSet<View>();
    private DrawerListener listener;
    private int lockMode = LOCK_MODE_UNLOCKED;
    private final int edgeSize;
    private final int touchSlop;
    private float downX;
    private int edgeGravity; // drawer gravity of an edge swipe in progress, 0 if none
    private boolean tapOnScrim;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        }
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravityName(gravity));
        }
        if (openDrawers.add(drawer)) {
            drawer.setVisibility(View.VISIBLE);
            requestLayout();
            invalidate();
            if (listener != null) {
                // The library calls onDrawerSlide with offsets between 0 and 1 while a drawer
                // moves, fades its scrim along with them, and reports dragging and settling
                // states. This stub sends only the end offset and STATE_IDLE, and it draws the
                // scrim at full strength whenever a drawer is open.
                listener.onDrawerSlide(drawer, 1f);
                listener.onDrawerOpened(drawer);
                listener.onDrawerStateChanged(STATE_IDLE);
            }
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravityName(gravity));
        }
        close(drawer);
    }

    public void closeDrawers() {
        for (View drawer : new HashSet<View>(openDrawers)) {
            close(drawer);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && openDrawers.contains(drawer);
    }

    private void close(View drawer) {
        if (openDrawers.remove(drawer)) {
            drawer.setVisibility(View.INVISIBLE);
            requestLayout();
            invalidate();
            if (listener != null) {
                listener.onDrawerSlide(drawer, 0f);
                listener.onDrawerClosed(drawer);
                listener.onDrawerStateChanged(STATE_IDLE);
            }
        }
    }

    private String gravityName(int gravity) {
        int abs = absoluteGravity(gravity);
        return abs == Gravity.LEFT ? "LEFT" : abs == Gravity.RIGHT ? "RIGHT" : Integer.toHexString(gravity);
    }

    private int absoluteGravity(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    // Left or right for a drawer child, 0 for content.
    private int drawerGravity(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        int abs = absoluteGravity(gravity);
        return abs == Gravity.LEFT || abs == Gravity.RIGHT ? abs : 0;
    }

    private View findDrawer(int gravity) {
        int wanted = absoluteGravity(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) != 0 && drawerGravity(child) == wanted) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) != 0 && !openDrawers.contains(child)) {
                child.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = drawerGravity(child);
            if (gravity == 0) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int l;
            if (gravity == Gravity.LEFT) {
                l = openDrawers.contains(child) ? 0 : -w;
            } else {
                l = openDrawers.contains(child) ? width - w : width;
            }
            child.layout(l, child.getTop(), l + w, child.getBottom());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (drawerGravity(child) == 0 && !openDrawers.isEmpty()) {
            canvas.drawColor(SCRIM_COLOR);
        }
        return result;
    }

    private View drawerAt(float x, float y) {
        for (View drawer : openDrawers) {
            if (x >= drawer.getLeft() && x < drawer.getRight() && y >= drawer.getTop() && y < drawer.getBottom()) {
                return drawer;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                edgeGravity = 0;
                tapOnScrim = !openDrawers.isEmpty() && drawerAt(ev.getX(), ev.getY()) == null;
                if (openDrawers.isEmpty() && lockMode == LOCK_MODE_UNLOCKED) {
                    if (downX < edgeSize && findDrawer(Gravity.LEFT) != null) {
                        edgeGravity = Gravity.LEFT;
                    } else if (downX > getWidth() - edgeSize && findDrawer(Gravity.RIGHT) != null) {
                        edgeGravity = Gravity.RIGHT;
                    }
                }
                return tapOnScrim;
            case MotionEvent.ACTION_MOVE:
                return edgeGravity != 0 && edgeSwipeDone(ev);
            default:
                return false;
        }
    }

    private boolean edgeSwipeDone(MotionEvent ev) {
        float dx = ev.getX() - downX;
        return edgeGravity == Gravity.LEFT ? dx > touchSlop : -dx > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return tapOnScrim || edgeGravity != 0;
            case MotionEvent.ACTION_MOVE:
                if (edgeGravity != 0 && edgeSwipeDone(ev)) {
                    int gravity = edgeGravity;
                    edgeGravity = 0;
                    openDrawer(gravity);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (tapOnScrim) {
                    tapOnScrim = false;
                    closeDrawers();
                }
                edgeGravity = 0;
                return true;
            default:
                edgeGravity = 0;
                tapOnScrim = false;
                return true;
        }
    }
}
