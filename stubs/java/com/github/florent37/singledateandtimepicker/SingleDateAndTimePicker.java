/*
 * Stand-in for com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker (the
 * SingleDateAndTimePicker library, not available here). It hands on to the platform's pickers:
 * a vertical layout holding an android.widget.DatePicker above an android.widget.TimePicker,
 * both centred, starting at the current date and time.
 */
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePicker extends LinearLayout {

    private DatePicker datePicker;
    private TimePicker timePicker;

    public SingleDateAndTimePicker(Context context) {
        super(context);
        init(context);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressWarnings("deprecation")
    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Without a style (API 21+) both pickers use their compact spinner mode, as on older
        // versions, so both fit in one dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            datePicker = new DatePicker(context, null, 0, 0);
            timePicker = new TimePicker(context, null, 0, 0);
        } else {
            datePicker = new DatePicker(context);
            timePicker = new TimePicker(context);
        }
        datePicker.setCalendarViewShown(false);
        addView(datePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        addView(timePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setDate(new Date());
    }

    /** Shows the given date and time in the pickers. */
    @SuppressWarnings("deprecation")
    public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /** The date and time chosen in the pickers, to the minute. */
    @SuppressWarnings("deprecation")
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        return calendar.getTime();
    }
}
