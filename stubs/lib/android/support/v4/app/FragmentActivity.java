// Stand-in for the Android support library's android.support.v4.app.FragmentActivity (not served
// here): small working version with only the members this app and Glide 3.7.0 call. It owns the
// support FragmentManager, moves its fragments along with the activity's own lifecycle, and hands
// results of startActivityForResult calls made by fragments back to those fragments.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class FragmentActivity extends Activity {
    private final FragmentManager fragments = new FragmentManager(this, null);
    // Fragments waiting for a result, by the index kept in the upper 16 bits of the request code.
    private final SparseArray<Fragment> waitingForResult = new SparseArray<Fragment>();
    private int nextResultIndex = 1;

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    public void onAttachFragment(Fragment fragment) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.moveAll(FragmentManager.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.moveAll(FragmentManager.ACTIVITY_CREATED);
        fragments.moveAll(FragmentManager.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.moveAll(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragments.moveAll(FragmentManager.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragments.moveAll(FragmentManager.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.moveAll(FragmentManager.INITIALIZING);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        fragments.dispatchLowMemory();
    }

    /**
     * Only activity results are handed to fragments; permission results are not forwarded to them
     * as in the support library.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode >>> 16;
        if (index != 0) {
            Fragment f = waitingForResult.get(index);
            waitingForResult.remove(index);
            if (f != null) {
                f.onActivityResult(requestCode & 0xffff, resultCode, data);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void startFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
        int index = nextResultIndex;
        nextResultIndex = nextResultIndex == 0x7fff ? 1 : nextResultIndex + 1;
        waitingForResult.put(index, fragment);
        startActivityForResult(intent, (index << 16) + requestCode);
    }
}
