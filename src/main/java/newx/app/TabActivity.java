/*
 * A bottom tab bar that switches fragments inside one container. initTab finds the views named
 * container and tab0..tabN by resource name, styles each tab, maps its view id to its index, and
 * shows the current tab. show hides every known fragment, then adds the chosen one if it is new or
 * shows it if it already exists, and moves the selected color and icon to it. beforeTabChange can
 * veto a switch, and afterTabChange runs after a switch. attach refills the fragment slots with
 * fragments the system restored, so they are reused rather than added again.
 */
package newx.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public abstract class TabActivity extends BaseFragmentActivity {
	
	final class TabClickListener implements View.OnClickListener {
		
		private TabActivity host = TabActivity.this;

		@Override
		public final void onClick(View v) {
			// The view id is mapped back to its tab index through the map filled in initTab.
			host.show(host.tabIndexById.get(v.getId()));
		}
	}

	private Map<Integer, Integer> tabIndexById = new HashMap<Integer, Integer>();
	private int tabCount;
	private TabClickListener tabClickListener = new TabClickListener();
	
	private Fragment[] fragments;
	private int currentIndex = 0;
	private int containerId;
	private String[] tabTags;
	private String packageName;

	private int normalColor;
	private int selectedColor;
	private int[] unselectedIcons;
	private int[] selectedIcons;
	private TextView[] tabViews;
	
	/**
	 * Re-links each fragment restored by the system to the first free slot of its exact class, so
	 * show() reuses them instead of adding duplicates.
	 */
	protected void attach(Fragment fragment, Class<?>... fragmentClasses) {
		super.onAttachFragment(fragment);
		if (this.fragments == null) {
			// Sized from the class list; initTab keeps an array that already exists.
			this.fragments = new Fragment[fragmentClasses.length];
		}
		for (int i = 0; i < fragments.length; i++) {
			// Classes are compared exactly, so a subclass does not match, and a second fragment of
			// the same class fills the next matching empty slot.
			if (this.fragments[i] ==null && fragment.getClass() == fragmentClasses[i]) {
				this.fragments[i] = fragment;
				break;
			}
		}
	}

	protected void afterTabChange(int checkedIndex) {

	}

	protected boolean beforeTabChange(int checkedIndex) {
		return true;
	}

	protected Fragment currentFragment() {
		// Null until attach or initTab has created the array.
		return fragments == null ? null : fragments[currentIndex];
	}

	protected void initTab(String[] tabTexts, int[] unselectedIconDrawables, int[] selectedIconDrawables, int normalColor, int selectedColor) {
		this.unselectedIcons = unselectedIconDrawables;
		this.selectedIcons = selectedIconDrawables;
		this.selectedColor = getResources().getColor(selectedColor);
		this.normalColor = getResources().getColor(normalColor);

		// The tab count comes from the unselected icons, so the texts, the selected icons and the
		// tabN views must cover at least that many entries.
		tabCount = unselectedIconDrawables.length;
		tabViews = new TextView[tabCount];

		if (fragments == null) {
			fragments = new Fragment[tabCount];
		}
		tabTags = new String[tabCount];

		// views are looked up by the ids "container" and "tab0".."tabN"
		packageName = getPackageName();
		// Ids are looked up by name, so the layout must use these exact names.
		containerId = getResources().getIdentifier("container", "id", packageName);
		for (int i = 0; i < tabCount; i++) {
			int tabId = getResources().getIdentifier("tab" + i, "id", packageName);
			tabIndexById.put(tabId, i);
			
			tabViews[i] = (TextView)findViewById(tabId);
			tabViews[i].setText(tabTexts[i]);
			// Only the tab at currentIndex, first 0, starts highlighted.
			tabViews[i].setTextColor(i==currentIndex?this.selectedColor:this.normalColor);
			tabViews[i].setCompoundDrawablesWithIntrinsicBounds(0, i==currentIndex?this.selectedIcons[i]:this.unselectedIcons[i], 0, 0);
			tabViews[i].setOnClickListener(this.tabClickListener);
			
			tabTags[i] = "tab" + i;
		}
		show(currentIndex);
	}

	protected abstract Fragment onNewFragment(int checkedIndex);
	
	protected void setTabIcon(int drawableId, int checkedIndex) {
		// Indexes outside the tab range are ignored.
		if (checkedIndex >= 0 && checkedIndex < tabViews.length ) {
			tabViews[checkedIndex].setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
		}
	}

	protected void show(int checkedIndex) {
		// If the hook returns false, the fragments, the styling and currentIndex stay unchanged.
		if (beforeTabChange(checkedIndex)) {
			FragmentTransaction beginTransaction = getSupportFragmentManager()
					.beginTransaction();
			// All fragments are hidden first, so only the chosen one is visible after the commit.
			for (Fragment fragment : fragments) {
				if (fragment != null) {
					beginTransaction.hide(fragment);
				}
			}
			if (fragments[checkedIndex] == null) {
				// A fragment is created the first time its tab is chosen and added with the tag
				// "tabN".
				fragments[checkedIndex] = onNewFragment(checkedIndex);
				beginTransaction.add(containerId,
						fragments[checkedIndex], tabTags[checkedIndex])
						.commitAllowingStateLoss();
			} else {
				beginTransaction.show(fragments[checkedIndex])
						.commitAllowingStateLoss();
			}
			
			// The old tab is reset before the new one is highlighted; if both are the same, the
			// highlight wins.
			tabViews[currentIndex].setTextColor(normalColor);
			tabViews[currentIndex].setCompoundDrawablesWithIntrinsicBounds(0, unselectedIcons[currentIndex], 0, 0);
			
			tabViews[checkedIndex].setTextColor(selectedColor);
			tabViews[checkedIndex].setCompoundDrawablesWithIntrinsicBounds(0, selectedIcons[checkedIndex], 0, 0);
			
			currentIndex = checkedIndex;
			afterTabChange(checkedIndex);
		}
	}
}
