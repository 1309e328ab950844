// Stand-in for the android-wheel (kankan) interface kankan.wheel.widget.OnWheelChangedListener.
// Kind: plain callback interface; WheelView calls it on every change of its current item.
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
