/*
 * Shows a bottom-anchored dialog with three wheels for picking a day, an hour and a minute. The
 * day runs from today through the next two days. initData fills the day labels and dates from the
 * current calendar. It also builds a shorter hour list for today, starting at the current hour.
 * Turning the day wheel rebuilds the hour wheel, and turning the hour wheel resets the minute
 * wheel. On OK the selection becomes a "yyyy-MM-dd HH:mm" string, which goes to the listener
 * before the dialog closes.
 */
package com.kd8341.microshipping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.kd8341.microshipping.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class TimeDialog extends Dialog implements OnWheelChangedListener {
    private WheelView mViewDay;
    private WheelView mViewHour;
    private WheelView mViewMinute;
    private int COUNT = 3;
    private int FONT = 20;

    private Context context;

    private String[] days = new String[COUNT]; // (MM月dd日 E), 例如11月25日 星期四
    private String[] dates = new String[COUNT]; // (yyyy-MM-dd) 例如2015-12-25
    private String[] hours = new String[]{
            "00点", "01点", "02点", "03点", "04点", "05点", "06点", "07点",
            "08点", "09点", "10点", "11点", "12点", "13点", "14点", "15点",
            "16点", "17点", "18点", "19点", "20点", "21点", "22点", "23点",
    };
    /**
     * Hour labels offered for the first day, running from the current hour through "23点".
     */
    private String[] firstHours;
    /**
     * The array the hour wheel is showing right now; the OK handler indexes into it, so it must
     * match the hour adapter.
     */
    private String[] currentHours;
    private String[] minutes = new String[]{
            "00分", "05分", "10分", "15分", "20分", "25分",
            "30分", "35分", "40分", "45分", "50分", "55分",
    };

    private OnChooseTimeListener listener;

    public TimeDialog(Context context, OnChooseTimeListener listener) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Must run before the wheels are configured, because the day adapter and updateHour read
        // days and firstHours.
        initData();

        mViewDay = (WheelView) findViewById(R.id.day);
        mViewDay.addChangingListener(this);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(context, days);
        adapter.setTextSize(FONT);
        adapter.setTextColor(context.getResources().getColor(R.color.text_default));
        mViewDay.setViewAdapter(adapter);
        mViewDay.setVisibleItems(3);

        mViewHour = (WheelView) findViewById(R.id.hour);
        mViewHour.addChangingListener(this);
        mViewHour.setVisibleItems(3);

        mViewMinute = (WheelView) findViewById(R.id.minute);
        mViewMinute.addChangingListener(this);
        mViewMinute.setVisibleItems(3);

        // updateHour reads the day wheel's current item, so the day wheel needs its adapter first.
        updateHour();
        updateMinute();

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = dates[mViewDay.getCurrentItem()];
                String hour = currentHours[mViewHour.getCurrentItem()];
                String minute = minutes[mViewMinute.getCurrentItem()];

                // For example, "2015-12-25", "09点" and "05分" give "2015-12-25 09:05".
                String time = date + " " + hour.replace("点", "") + ":" + minute.replace("分", "");

                if (listener != null) {
                    listener.onChooseTime(time);
                }
                dismiss();
            }
        });
    }

    /**
     * Keeps the wheels dependent: a day change swaps the hour list, and an hour change resets the
     * minutes.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewDay) {
            updateHour();
        } else if (wheel == mViewHour) {
            updateMinute();
        }
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance();
        // 当前小时
        int curHour = Integer.parseInt((String) DateFormat.format("kk", calendar));

        for (int i = 0; i < COUNT; i++) {
            days[i] = (String) DateFormat.format("MM月dd日 E", calendar);
            dates[i] = (String) DateFormat.format("yyyy-MM-dd", calendar);
            // The calendar moves forward one day per pass, so index i in days and dates is i days
            // after today, and both arrays share indices.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // 第一天的可选小时个数
        int countHours = 24 - curHour;
        firstHours = new String[countHours];
        for (int i = 0; i < countHours; i++) {
            firstHours[i] = this.hours[24 - countHours + i];
        }
    }

    private void updateHour() {
        // Only item 0 (today) is limited to the remaining hours; later days get all 24.
        currentHours = mViewDay.getCurrentItem() == 0 ? firstHours : hours;
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(context, currentHours);
        adapter.setTextSize(FONT);
        adapter.setTextColor(context.getResources().getColor(R.color.text_default));
        mViewHour.setViewAdapter(adapter);
        // Resetting to the first item keeps the OK handler's index pointing into the newly shown
        // array, which may be shorter than the previous one.
        mViewHour.setCurrentItem(0);
    }

    private void updateMinute() {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(context, minutes);
        adapter.setTextSize(FONT);
        adapter.setTextColor(context.getResources().getColor(R.color.text_default));
        mViewMinute.setViewAdapter(adapter);
        // The minute list never changes; this only returns the wheel to "00分" after an hour
        // change.
        mViewMinute.setCurrentItem(0);
    }

    public interface OnChooseTimeListener {
        void onChooseTime(String time);
    }
}
