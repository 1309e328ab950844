// Stand-in for the Android support library's android.support.v4.app.FragmentTransaction (not
// served here): small working version with only the members this app and Glide 3.7.0 call. The
// recorded steps run in order, at once, when the transaction is committed; there is no back stack.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Runnable> steps = new ArrayList<Runnable>();
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(final Fragment fragment, final String tag) {
        steps.add(() -> manager.add(fragment, null, 0, tag));
        return this;
    }

    public FragmentTransaction add(final int containerViewId, final Fragment fragment, final String tag) {
        steps.add(() -> manager.add(fragment, null, containerViewId, tag));
        return this;
    }

    public FragmentTransaction hide(final Fragment fragment) {
        steps.add(() -> manager.setHidden(fragment, true));
        return this;
    }

    public FragmentTransaction show(final Fragment fragment) {
        steps.add(() -> manager.setHidden(fragment, false));
        return this;
    }

    public int commitAllowingStateLoss() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        // The library runs committed steps later on the main thread; here they finish before this
        // returns.
        for (Runnable step : steps) {
            step.run();
        }
        return -1; // not on a back stack
    }
}
