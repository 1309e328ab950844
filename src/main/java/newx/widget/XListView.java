/*
 * A ListView with a pull-to-refresh header and a load-more footer. initView in the subclass must
 * create headerView, its child views and footerView, because init measures the header and hides it
 * with a negative top padding. Touch moves drive the state through DONE, PULL_DOWN_TO_REFRESH and
 * RELEASE_TO_REFRESH, and the header follows the finger at one third of its travel. Lifting the
 * finger past the threshold sets REFRESHING and calls onLoad(Config.START). Scrolling to the
 * bottom while hasMore is set calls onLoad with the next start position. Callers must call
 * loadComplete after each load, which resets the header or footer and decides whether the footer
 * stays.
 */
package newx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import newx.app.Config;

public abstract class XListView extends ListView implements
        AbsListView.OnScrollListener {
    private static final int DONE = 1;
    private static final int PULL_DOWN_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;
    private OnLoadListener loadListener;
    /**
     * Stays false until loadComplete(true), so no load-more can start before the first completed
     * load.
     */
    private boolean hasMore;
    private boolean loadingMore;
    private boolean touchRecorded;
    /**
     * Cached by onLoadMore and used by onTouchEvent, so a pull only starts while the list is at
     * its top. It is not updated while a load is running.
     */
    private int firstVisibleItem;
    /**
     * Set only when the drag goes back from RELEASE_TO_REFRESH, so the arrow animates downward
     * only in that case and not on the first pull from DONE.
     */
    private boolean reverseArrow;
    private boolean footerAdded;
    private boolean noScroll;
    /**
     * Finger Y at the start of the current pull; it is valid only while touchRecorded is true.
     */
    private int startY;
    private RotateAnimation rotateUpAnim;
    private RotateAnimation rotateDownAnim;
    private boolean refreshDisabled;
    protected int refreshArrowRes;

    protected LinearLayout headerView; // 顶部刷新显示内容
    protected TextView headerViewText;
    protected ProgressBar headerViewProgress;
    protected TextView headerViewLastUpdated;
    protected ImageView headerViewImage;
    /**
     * Natural header height in pixels; a top padding of -headerHeight hides the header entirely.
     */
    private int headerHeight;
    private int state;
    protected LinearLayout footerView; // 底部刷新显示内容
    protected TextView footerViewText;
    protected ProgressBar footerViewProgress;
    private LayoutInflater inflater;

    public XListView(Context ctx) {
        super(ctx);
        this.init(ctx);
    }

    public XListView(Context ctx, AttributeSet attri) {
        super(ctx, attri);
        this.init(ctx);
    }

    public XListView(Context ctx, AttributeSet attri, int defStyle) {
        super(ctx, attri, defStyle);
        this.init(ctx);
    }

    /**
     * Applies the current state to the header views. Every state change in this class is followed
     * by this call.
     */
    private void updateHeaderState() {
        switch (state) {
        case XListView.DONE: // 刷新完成 初始化下拉视图
            headerView.setPadding(0, headerHeight * (-1), 0, 0);
            headerViewProgress.setVisibility(View.GONE);
            headerViewImage.clearAnimation();
            headerViewImage.setImageResource(refreshArrowRes);
            headerViewText.setText("下拉刷新");
            headerViewLastUpdated.setVisibility(View.VISIBLE);
            break;
        case XListView.PULL_DOWN_TO_REFRESH: // 下拉状态
            headerViewImage.setVisibility(View.VISIBLE);
            headerViewProgress.setVisibility(View.GONE);
            headerViewText.setVisibility(View.VISIBLE);
            headerViewLastUpdated.setVisibility(View.VISIBLE);

            if (reverseArrow) {
                reverseArrow = false;
                headerViewImage.clearAnimation();
                headerViewImage.startAnimation(rotateDownAnim);
            }
            headerViewText.setText("下拉刷新");
            break;
        case XListView.RELEASE_TO_REFRESH: // 松开状态 箭头向上
            headerViewImage.setVisibility(View.VISIBLE);
            headerViewProgress.setVisibility(View.GONE);
            headerViewText.setVisibility(View.VISIBLE);
            headerViewLastUpdated.setVisibility(View.VISIBLE);

            headerViewImage.clearAnimation();
            headerViewImage.startAnimation(rotateUpAnim);
            headerViewText.setText("松开刷新");
            break;

        case XListView.REFRESHING: // 刷新状态
            // A zero top padding keeps the header fully visible while the refresh runs, until
            // loadComplete sets DONE.
            headerView.setPadding(0, 0, 0, 0);
            headerViewProgress.setVisibility(View.VISIBLE);
            headerViewImage.clearAnimation();
            headerViewImage.setVisibility(View.GONE);
            headerViewText.setText("正在刷新...");
            headerViewLastUpdated.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    private void init(Context context) {
        // Both animations fill after, so the arrow stays rotated between states instead of
        // snapping back.
        this.rotateUpAnim = new RotateAnimation(0.0F, -180.0F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotateUpAnim.setInterpolator(new LinearInterpolator());
        rotateUpAnim.setDuration(250);
        rotateUpAnim.setFillAfter(true);
        rotateDownAnim = new RotateAnimation(-180.0F, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotateDownAnim.setInterpolator(new LinearInterpolator());
        rotateDownAnim.setDuration(250);
        rotateDownAnim.setFillAfter(true);

        inflater = LayoutInflater.from(context);

        // The subclass assigns the header and footer fields here, and they are used right below.
        initView(inflater);

        headerViewImage.setMinimumHeight(50);

        ViewGroup.LayoutParams layoutParams = this.headerView
                .getLayoutParams();
        // The header is not attached yet, so it may have no layout params; these defaults stand in
        // for them.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int widthSpec = ViewGroup
                .getChildMeasureSpec(0, 0, layoutParams.width);
        int height = layoutParams.height;
        // A fixed height is measured exactly; otherwise measuring is unbounded, so the header
        // reports its natural height.
        if (height > 0) {
            this.headerView.measure(widthSpec, MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY));
        } else {
            this.headerView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED));
        }

        this.headerHeight = this.headerView.getMeasuredHeight();
        this.headerView.setPadding(0, -headerHeight, 0, 0);
        state = XListView.DONE;
        // Added as not selectable, so the header never takes focus or clicks.
        addHeaderView(this.headerView, null, false);
        setOnScrollListener(this);
    }

    public void forbidRefresh() {
        refreshDisabled = true;
    }

    protected abstract void initView(LayoutInflater inflater);

    public void loadComplete(boolean has) {
        // loadingMore separates a footer load from a header refresh, so only the control that
        // started the load is reset.
        if (loadingMore) {
            loadingMore = false;
            footerViewProgress.setVisibility(View.INVISIBLE);
            footerViewText.setText("点击刷新");
        } else {
            state = XListView.DONE;
            SimpleDateFormat df = new SimpleDateFormat(
                    "yyyy年MM月dd日  HH:mm");
            String date = df.format(new Date());
            headerViewLastUpdated.setText("最近更新:" + date);
            updateHeaderState();
        }

        this.hasMore = has;

        // footerAdded keeps the footer from being added twice when more pages keep coming.
        if (has) {
            if (!footerAdded) {
                this.addFooterView(footerView, null, false);
                footerAdded = true;
            }
        } else {
            removeFooterView(footerView);
            footerAdded = false;
        }
    }

    /**
     * 滚动到底部自动刷新
     * 
     */
    public void onLoadMore(int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Only one load at a time: scrolling is ignored while either kind of load is running.
        if (loadingMore || state == REFRESHING) {
            return;
        }
        this.firstVisibleItem = firstVisibleItem;
        // The last row is on screen when the first visible row equals the total minus the visible
        // count. For example, 22 rows with 8 visible reach the bottom at first = 14.
        int i = totalItemCount - visibleItemCount;
        if (firstVisibleItem == i) {
            if (!hasMore) {
                return;
            }
            if (loadListener != null) {
                loadingMore = true;
                footerViewProgress.setVisibility(View.VISIBLE);
                footerViewText.setText("正在刷新...");
                // totalItemCount counts the header and the footer, which is always present here
                // because hasMore added it. Subtracting 2 leaves the data rows, so 20 items give
                // onLoad(20 + Config.START).
                loadListener.onLoad(totalItemCount - 2 + Config.START);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a measure spec can hold. With AT_MOST, a
        // noScroll list grows to the full height of its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        if (noScroll) {
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        onLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view,
            int scrollState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull tracking is skipped entirely in these cases, and the event goes straight to normal
        // list handling.
        if (noScroll || refreshDisabled || loadingMore
                || state == REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The start point is set once per gesture and only while the list is at its top.
            if ((firstVisibleItem == 0) && !touchRecorded) {
                startY = (int) ev.getY();
                touchRecorded = true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if ((firstVisibleItem == 0) && !touchRecorded) {
                startY = (int) ev.getY();
                touchRecorded = true;
            }
            // With no start point of this gesture, the last gesture's startY would be stale.
            if (!touchRecorded) {
                break;
            }
            int y = (int) ev.getY();
            switch (state) {
            case DONE:
                if ((y - startY) > 0) {
                    state = PULL_DOWN_TO_REFRESH;
                    updateHeaderState();
                }
                break;
            case PULL_DOWN_TO_REFRESH:
                // The header moves one pixel for every three pixels of finger travel. With a 60 px
                // header, a 180 px drag reaches RELEASE_TO_REFRESH.
                if ((y - startY) / 3 >= headerHeight) {
                    state = RELEASE_TO_REFRESH;
                    updateHeaderState();
                } else {
                    if ((y - startY) <= 0) {
                        state = DONE;
                        updateHeaderState();
                    }
                }
                // The padding is drag/3 - headerHeight. With a 60 px header, no drag gives -60 and
                // hides the header, 180 gives 0 and shows it fully, and more adds space above it.
                headerView.setPadding(0, (y - startY) / 3 - headerHeight,
                        0, 0);
                break;
            case RELEASE_TO_REFRESH:

                // Dropping back under the threshold while still pulling down returns to the pull
                // state, with the arrow turned back.
                if (((y - startY) / 3 < headerHeight)
                        && ((y - startY) > 0)) {
                    state = PULL_DOWN_TO_REFRESH;
                    reverseArrow = true;
                    updateHeaderState();
                } else {
                    // Moving back above the start point closes the header without refreshing.
                    if ((y - startY) <= 0) {
                        state = DONE;
                        updateHeaderState();
                    }
                }
                headerView.setPadding(0, (y - startY) / 3 - headerHeight,
                        0, 0);
                break;
            default:
                break;
            }
            break;
        case MotionEvent.ACTION_UP:
            switch (state) {
            // Only a release past the threshold refreshes; a shorter pull just closes the header.
            case PULL_DOWN_TO_REFRESH:
                state = DONE;
                updateHeaderState();
                break;
            case RELEASE_TO_REFRESH:
                state = REFRESHING;
                updateHeaderState();
                if (loadListener != null) {
                    loadListener.onLoad(Config.START);
                }
                break;
            default:
                break;
            }
            // Cleared so the next gesture records a fresh start point.
            touchRecorded = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            // A gesture taken over by a parent closes the header with no refresh.
            if (state != DONE) {
                state = DONE;
                updateHeaderState();
            }
            touchRecorded = false;
            break;
        }
        // The event always reaches ListView as well, so normal scrolling and clicks keep working
        // during a pull.
        return super.onTouchEvent(ev);
    }

    public void setNoScroll() {
        // Also turns off pull-to-refresh, since onTouchEvent checks noScroll first.
        noScroll = true;
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * forbidRefresh turns off only pull-to-refresh; load-more at the bottom keeps working.
     */
    public void setOnLoadListener(OnLoadListener loadListener,
            boolean forbidRefresh) {
        this.loadListener = loadListener;
        this.refreshDisabled = forbidRefresh;
    }

    public interface OnLoadListener {
        void onLoad(int startPos);
    }
}
