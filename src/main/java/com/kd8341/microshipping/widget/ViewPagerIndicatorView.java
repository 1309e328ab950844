/*
 * Shows a row of round dots for a ViewPager, one per page, with the current page's dot in the
 * selected colour. setUpViewPager creates the dot views from the adapter's page count and
 * registers this view as a page listener. Every later colour change, mode change or page selection
 * repaints all dots through updateDots, which reads mCurrent, mSelectedColor and mMode.
 */
package com.kd8341.microshipping.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * ViewPager 的圆点指示器：每页一个圆点，当前页的圆点用选中颜色。
 * Mode.INSIDE：放在图片上面，未选中的圆点为半透明白色；
 * Mode.OUTSIDE：放在图片外面，未选中的圆点为灰色。
 * 只有一页时不显示圆点。
 */
public class ViewPagerIndicatorView extends LinearLayout implements ViewPager.OnPageChangeListener {

    public enum Mode {
        INSIDE, OUTSIDE
    }

    private Mode mMode = Mode.OUTSIDE;
    private int mSelectedColor = Color.WHITE;
    /**
     * Index of the page whose dot is painted in the selected colour.
     */
    private int mCurrent;

    public ViewPagerIndicatorView(Context context) {
        this(context, null);
    }

    public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * @param colorResId 选中圆点的颜色资源ID
     */
    public void setIndicatorSelectedBackground(int colorResId) {
        // The resource id is resolved to a colour now and the dots are repainted at once; before
        // setUpViewPager there are no dots, so only the stored colour matters.
        mSelectedColor = getResources().getColor(colorResId);
        updateDots();
    }

    public void setIndicatorMode(Mode mode) {
        mMode = mode;
        updateDots();
    }

    /**
     * 按 ViewPager 当前的适配器页数生成圆点，并跟随翻页
     */
    public void setUpViewPager(ViewPager viewPager) {
        // Clears dots from any earlier call, so calling this again rebuilds the row from the new
        // adapter count.
        removeAllViews();
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // With zero or one page no dots are added, so updateDots has nothing to paint and the row
        // stays empty.
        if (count > 1) {
            // Dots are 6 dp with 4 dp margins on every side; at density 2.0 each dot is 12 px wide
            // and neighbouring dots sit 16 px apart.
            int size = dp(6);
            int margin = dp(4);
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LayoutParams params = new LayoutParams(size, size);
                params.setMargins(margin, margin, margin, margin);
                addView(dot, params);
            }
        }
        mCurrent = viewPager.getCurrentItem();
        updateDots();
        viewPager.addOnPageChangeListener(this);
    }

    private void updateDots() {
        // The unselected colour depends on the mode: half-transparent white when inside the image,
        // opaque light grey when outside; the top byte of each ARGB value is the alpha.
        int normalColor = mMode == Mode.INSIDE ? 0x88FFFFFF : 0xFFCCCCCC;
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot gets its own oval drawable, because one shared drawable would give every
            // dot the same colour.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == mCurrent ? mSelectedColor : normalColor);
            getChildAt(i).setBackground(drawable);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 6 dp at density 2.75 is 16.5, which plus 0.5 truncates to
        // 17.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only selection moves the highlight; scroll offsets are ignored, so it jumps between dots
        // rather than sliding.
        mCurrent = position;
        updateDots();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
