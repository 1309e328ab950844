// Stand-in for the Android support library's android.support.v7.widget.DefaultItemAnimator (not
// served here): small working version with only the member this app calls, its constructor.
// Items show at once, without animation.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
    public DefaultItemAnimator() {
    }
}
