// Stand-in for XUI's TimePickerView: an AlertDialog with one number wheel per shown field; the date is reported on confirm.
package com.xuexiang.xui.widget.picker.widget;

import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.xuexiang.xui.widget.picker.widget.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {

    /**
     * Calendar fields in the order of the type flags.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder mBuilder;
    /**
     * One wheel per field; null for the fields that are not shown. Months show 1-12.
     */
    private final NumberPicker[] mPickers = new NumberPicker[FIELDS.length];
    private final Calendar mCalendar = Calendar.getInstance();

    public TimePickerView(TimePickerBuilder builder) {
        mBuilder = builder;
        if (builder.date != null) {
            mCalendar.setTimeInMillis(builder.date.getTimeInMillis());
        }
        clampToRange();
    }

    public void show() {
        LinearLayout layout = new LinearLayout(mBuilder.context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            if (mBuilder.type != null && i < mBuilder.type.length && mBuilder.type[i]) {
                NumberPicker picker = new NumberPicker(mBuilder.context);
                final int index = i;
                picker.setOnValueChangedListener((p, oldVal, newVal) -> onWheelChanged(index, newVal));
                mPickers[i] = picker;
                layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        updateWheels();
        AlertDialog pickerDialog = new AlertDialog.Builder(mBuilder.context)
                .setTitle(mBuilder.titleText)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (mBuilder.timeSelectListener != null) {
                        mBuilder.timeSelectListener.onTimeSelected(mCalendar.getTime(), layout);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        pickerDialog.setCanceledOnTouchOutside(mBuilder.outSideCancelable);
        pickerDialog.show();
    }

    private void onWheelChanged(int index, int value) {
        int field = FIELDS[index];
        if (field == Calendar.MONTH) {
            value -= 1;
        }
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            // Keeps the day valid in the new month, e.g. 31 March -> 30 April.
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);
            mCalendar.set(Calendar.DAY_OF_MONTH, 1);
            mCalendar.set(field, value);
            mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            mCalendar.set(field, value);
        }
        clampToRange();
        updateWheels();
        if (mBuilder.timeSelectChangeListener != null) {
            mBuilder.timeSelectChangeListener.onTimeSelectChanged(mCalendar.getTime());
        }
    }

    private void clampToRange() {
        if (mBuilder.startDate != null && mCalendar.before(mBuilder.startDate)) {
            mCalendar.setTimeInMillis(mBuilder.startDate.getTimeInMillis());
        }
        if (mBuilder.endDate != null && mCalendar.after(mBuilder.endDate)) {
            mCalendar.setTimeInMillis(mBuilder.endDate.getTimeInMillis());
        }
    }

    private void updateWheels() {
        int minYear = mBuilder.startDate != null ? mBuilder.startDate.get(Calendar.YEAR) : 1900;
        int maxYear = mBuilder.endDate != null ? mBuilder.endDate.get(Calendar.YEAR) : 2100;
        int[][] ranges = {
                {minYear, maxYear},
                {1, 12},
                {1, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)},
                {0, 23},
                {0, 59},
                {0, 59}};
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker picker = mPickers[i];
            if (picker == null) {
                continue;
            }
            picker.setMinValue(ranges[i][0]);
            picker.setMaxValue(ranges[i][1]);
            int value = mCalendar.get(FIELDS[i]);
            picker.setValue(FIELDS[i] == Calendar.MONTH ? value + 1 : value);
        }
    }
}
