// Stand-in for the Android support library's android.support.v4.app.FragmentManager (not served
// here): small working version with only the members this app and Glide 3.7.0 call. It keeps the
// fragments of one host (an activity, or a parent fragment for getChildFragmentManager), puts
// their views into container views and moves them through their lifecycle as the host moves.
// Transactions are carried out at once when committed.
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    private final FragmentActivity activity;
    private final Fragment parent;
    int state = INITIALIZING;
    // Added and detached fragments, in the order they were added.
    private final List<Fragment> active = new ArrayList<Fragment>();

    FragmentManager(FragmentActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        Fragment detached = null;
        for (int i = active.size() - 1; i >= 0; i--) {
            Fragment f = active.get(i);
            if (tag.equals(f.mTag)) {
                if (!f.mDetached) {
                    return f;
                }
                if (detached == null) {
                    detached = f;
                }
            }
        }
        return detached;
    }

    private FragmentActivity host() {
        return parent != null ? parent.mActivity : activity;
    }

    // ---- operations run by FragmentTransaction and FragmentPagerAdapter ----

    void add(Fragment f, ViewGroup container, int containerId, String tag) {
        if (active.contains(f) || f.mManager != null) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        if (tag != null) {
            if (f.mTag != null && !tag.equals(f.mTag)) {
                throw new IllegalStateException("Can't change tag of fragment " + f);
            }
            f.mTag = tag;
        }
        f.mContainerId = containerId;
        f.mContainerView = container;
        f.mManager = this;
        f.mDetached = false;
        active.add(f);
        moveToState(f, state);
    }

    void setHidden(Fragment f, boolean hidden) {
        // Hiding only changes the view's visibility; the library also calls onHiddenChanged on the
        // fragment.
        f.mHidden = hidden;
        if (f.mView != null) {
            f.mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    void detach(Fragment f) {
        if (!f.mDetached) {
            f.mDetached = true;
            moveToState(f, CREATED);
        }
    }

    void attach(Fragment f) {
        if (f.mDetached) {
            f.mDetached = false;
            moveToState(f, state);
        }
    }

    // ---- lifecycle, driven by the host ----

    void moveAll(int newState) {
        state = newState;
        for (Fragment f : new ArrayList<Fragment>(active)) {
            if (active.contains(f)) {
                moveToState(f, newState);
            }
        }
    }

    void dispatchLowMemory() {
        for (Fragment f : new ArrayList<Fragment>(active)) {
            f.onLowMemory();
            if (f.mChildManager != null) {
                f.mChildManager.dispatchLowMemory();
            }
        }
    }

    private void moveToState(Fragment f, int target) {
        if (f.mDetached && target > CREATED) {
            target = CREATED;
        }
        while (f.mState < target) {
            int s = f.mState;
            if (s == INITIALIZING) {
                f.mActivity = host();
                f.mParent = parent;
                f.onAttach(f.mActivity);
                if (parent == null) {
                    f.mActivity.onAttachFragment(f);
                }
                // No state is saved or restored: onCreate and onActivityCreated always get null
                // here, whereas the library passes the saved Bundle after the activity is
                // recreated.
                f.onCreate(null);
            } else if (s == CREATED) {
                createView(f);
                f.onActivityCreated(null);
            } else if (s == ACTIVITY_CREATED) {
                f.onStart();
            } else {
                f.onResume();
            }
            f.mState = s + 1;
            if (f.mChildManager != null) {
                f.mChildManager.moveAll(f.mState);
            }
        }
        while (f.mState > target) {
            int s = f.mState;
            if (f.mChildManager != null) {
                f.mChildManager.moveAll(s - 1);
            }
            if (s == RESUMED) {
                f.onPause();
            } else if (s == STARTED) {
                f.onStop();
            } else if (s == ACTIVITY_CREATED) {
                f.onDestroyView();
                if (f.mContainer != null && f.mView != null) {
                    f.mContainer.removeView(f.mView);
                }
                f.mView = null;
                f.mContainer = null;
            } else {
                f.onDestroy();
                f.onDetach();
                f.mActivity = null;
                f.mParent = null;
            }
            f.mState = s - 1;
        }
    }

    private void createView(Fragment f) {
        ViewGroup container = f.mContainerView;
        if (container == null && f.mContainerId != 0) {
            View found = null;
            if (parent != null && parent.mView != null) {
                found = parent.mView.findViewById(f.mContainerId);
            }
            if (found == null) {
                found = f.mActivity.findViewById(f.mContainerId);
            }
            if (!(found instanceof ViewGroup)) {
                throw new IllegalArgumentException("No view found for id 0x"
                        + Integer.toHexString(f.mContainerId) + " for fragment " + f);
            }
            container = (ViewGroup) found;
        }
        View view = f.onCreateView(f.mActivity.getLayoutInflater(), container, null);
        f.mContainer = container;
        // onViewCreated is not called after the view is made, unlike in the library.
        f.mView = view;
        if (view != null) {
            if (container != null) {
                container.addView(view);
            }
            if (f.mHidden) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
