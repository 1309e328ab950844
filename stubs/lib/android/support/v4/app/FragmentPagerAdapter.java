// Stand-in for the Android support library's android.support.v4.app.FragmentPagerAdapter (not
// served here): small working version with only the members this app calls. Each page is a
// fragment added through the FragmentManager into the ViewPager; pages that leave the pager's
// window are detached (view destroyed, fragment kept) and attached again when they come back.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.manager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Always keyed by position; the library's overridable getItemId is absent here.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            fragment.mContainerView = container;
            manager.attach(fragment);
        } else {
            fragment = getItem(position);
            manager.add(fragment, container, container.getId(), tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        manager.detach((Fragment) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).mView == view;
    }
}
