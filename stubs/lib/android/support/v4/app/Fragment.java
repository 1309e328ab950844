// Stand-in for the Android support library's android.support.v4.app.Fragment (not served here):
// small working version with only the members this app and Glide 3.7.0 call. It does not extend
// android.app.Fragment (whose getActivity() is final and returns an Activity); its lifecycle is
// driven by the stand-in FragmentManager, following the host FragmentActivity.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    // Lifecycle state, one of FragmentManager.INITIALIZING..RESUMED.
    int mState = FragmentManager.INITIALIZING;
    FragmentActivity mActivity;
    FragmentManager mManager;
    FragmentManager mChildManager;
    Fragment mParent;
    Bundle mArguments;
    String mTag;
    int mContainerId;
    ViewGroup mContainerView; // container handed in directly (pager pages)
    ViewGroup mContainer;     // container the view is in now
    View mView;
    boolean mHidden;
    boolean mDetached;

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public final Resources getResources() {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return mActivity.getResources();
    }

    public final FragmentManager getFragmentManager() {
        return mManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildManager == null) {
            mChildManager = new FragmentManager(null, this);
            mChildManager.state = mState;
        }
        return mChildManager;
    }

    public final Fragment getParentFragment() {
        return mParent;
    }

    public void setArguments(Bundle args) {
        if (mState > FragmentManager.INITIALIZING) {
            throw new IllegalStateException("Fragment already active");
        }
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public void startActivity(Intent intent) {
        requireHost().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        requireHost().startFromFragment(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean shouldShowRequestPermissionRationale(String permission) {
        return mActivity != null && mActivity.shouldShowRequestPermissionRationale(permission);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Only the Activity overload exists; the support library also has onAttach(Context), which
     * nothing calls here.
     */
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }

    private FragmentActivity requireHost() {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return mActivity;
    }
}
