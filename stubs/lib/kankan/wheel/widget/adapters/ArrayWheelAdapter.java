// Stand-in for the android-wheel (kankan) class kankan.wheel.widget.adapters.ArrayWheelAdapter.
// Kind: small working adapter: the wheel's items are the given array's elements, shown with
// their toString(), in the text size and colour set on it.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final T[] items;
    private int textSize = 18;
    private int textColor = 0xFF333333;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items[index];
        return item == null ? "" : item.toString();
    }

    @Override
    public int getTextSize() {
        return textSize;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }
}
