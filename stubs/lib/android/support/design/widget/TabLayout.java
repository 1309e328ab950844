// Stand-in for the Android design library's android.support.design.widget.TabLayout (not served
// here): small working version with only the member this app calls, setupWithViewPager. It shows
// one tab per page of the pager's adapter, titled with getPageTitle, selects the pager's page when
// a tab is clicked, and follows the pager's page changes with the selected text colour and an
// underline. Colours come from the layout's tabTextColor, tabSelectedTextColor and
// tabIndicatorColor attributes when it sets them (read by name), else plain defaults.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends LinearLayout {
    private int textColor = 0x8A000000;
    private int selectedTextColor = 0xDE000000;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private int selected = -1;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // The fixed fallback differs from the library, which defaults the indicator to the theme's
        // accent colour.
        indicatorPaint.setColor(0xFFFF4081);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics());
        if (attrs != null) {
            // Attributes are matched by name on the layout tag only, so values set through a style
            // or theme are ignored, unlike in the library.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("tabTextColor".equals(name)) {
                    textColor = readColor(attrs, i, textColor);
                } else if ("tabSelectedTextColor".equals(name)) {
                    selectedTextColor = readColor(attrs, i, selectedTextColor);
                } else if ("tabIndicatorColor".equals(name)) {
                    indicatorPaint.setColor(readColor(attrs, i, indicatorPaint.getColor()));
                }
            }
        }
    }

    private int readColor(AttributeSet attrs, int index, int fallback) {
        int res = attrs.getAttributeResourceValue(index, 0);
        if (res != 0) {
            // A colour state list yields only its default colour here; the library keeps
            // tabTextColor as a full state list.
            return getResources().getColor(res, null);
        }
        return attrs.getAttributeIntValue(index, fallback);
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }
        removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Scroll offsets are ignored, so the underline jumps on selection instead of sliding
            // with the swipe as in the library.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected >= 0 && selected < getChildCount()) {
            View tab = getChildAt(selected);
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(),
                    indicatorPaint);
        }
    }
}
