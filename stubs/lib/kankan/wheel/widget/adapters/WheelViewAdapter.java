// Stand-in for the android-wheel (kankan) interface kankan.wheel.widget.adapters.WheelViewAdapter.
// Kind: small working adapter contract of the WheelView stand-in: the items' count and text, and
// how the text is drawn.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {

    int getItemsCount();

    /** The text of the item at index, or null outside the items. */
    CharSequence getItemText(int index);

    /** Text size in sp. */
    int getTextSize();

    /** Text colour (ARGB). */
    int getTextColor();
}
