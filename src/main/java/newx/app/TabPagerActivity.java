package newx.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Top tab host over a ViewPager: one page fragment per tab, created by onNewFragment with the
 * argument "section" set to its index. The layout gives the tab bar (a LinearLayout with id "tabs")
 * and the pager (id "viewPager").
 */
public abstract class TabPagerActivity extends BaseFragmentActivity {

	/**
	 * Each tab's tag holds its index as an Integer, set in setTabs.
	 */
	final class TabClickListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			pager.setCurrentItem((Integer) v.getTag());
		}
	}

	/**
	 * Keeps the tab colours in step when the user swipes between pages.
	 */
	final class PageListener implements ViewPager.OnPageChangeListener {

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
	}

	final class PageAdapter extends FragmentPagerAdapter {

		PageAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			// Any arguments the subclass set are replaced by this bundle.
			Fragment fragment = onNewFragment(position);
			Bundle args = new Bundle();
			args.putInt("section", position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count is the number of titles passed to setTabs.
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	private String[] titles;
	private TextView[] tabViews;
	private View[] lineViews;
	private ViewPager pager;
	private int normalColor, selectedColor, normalLineColor, selectedLineColor;

	/**
	 * Builds one tab per title in the "tabs" bar and fills the "viewPager" with the pages; colours are
	 * resource ids for the tab text (normal, selected) and the line under it (normal, selected).
	 */
	protected void setTabs(String[] titles, int normalColor, int selectedColor, int normalLineColor, int selectedLineColor) {
		this.titles = titles;
		this.normalColor = getResources().getColor(normalColor);
		this.selectedColor = getResources().getColor(selectedColor);
		this.normalLineColor = getResources().getColor(normalLineColor);
		this.selectedLineColor = getResources().getColor(selectedLineColor);

		String packageName = getPackageName();
		// Ids are looked up by name at run time, so the layout must define tabs and viewPager or
		// these are null.
		LinearLayout tabs = (LinearLayout) findViewById(getResources().getIdentifier("tabs", "id", packageName));
		pager = (ViewPager) findViewById(getResources().getIdentifier("viewPager", "id", packageName));

		// 2dp underline height in pixels, for example 3 pixels at density 1.5.
		int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		tabViews = new TextView[titles.length];
		lineViews = new View[titles.length];
		TabClickListener clickListener = new TabClickListener();
		for (int i = 0; i < titles.length; i++) {
			LinearLayout tab = new LinearLayout(this);
			tab.setOrientation(LinearLayout.VERTICAL);
			// The index is stored as an Integer tag so TabClickListener can cast it back.
			tab.setTag(i);
			tab.setOnClickListener(clickListener);

			tabViews[i] = new TextView(this);
			tabViews[i].setText(titles[i]);
			tabViews[i].setGravity(Gravity.CENTER);
			// Height 0 with weight 1 lets the text take whatever space the underline leaves.
			tab.addView(tabViews[i], new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

			lineViews[i] = new View(this);
			tab.addView(lineViews[i], new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight));

			// Width 0 with weight 1 splits the bar evenly among the tabs.
			tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}

		pager.setAdapter(new PageAdapter());
		// setOnPageChangeListener replaces any listener set earlier the same way.
		pager.setOnPageChangeListener(new PageListener());
		// Page 0 is selected by hand because the pager does not report its initial page.
		select(0);
	}

	private void select(int index) {
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setTextColor(i == index ? selectedColor : normalColor);
			lineViews[i].setBackgroundColor(i == index ? selectedLineColor : normalLineColor);
		}
		onTabShow(index);
	}

	/** Creates the page fragment of a tab; the "section" argument is set on it afterwards. */
	protected abstract Fragment onNewFragment(int index);

	/** Called when a tab's page is shown, the first one included. */
	protected abstract void onTabShow(int index);
}
