package com.norrovel.dating.lib.view.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.simonvt.numberpicker.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date chosen on three wheels: month (0-11, as in Calendar), day and year. The years offered
 * follow the minimum and maximum age.
 */
public class DateChooseView extends LinearLayout implements NumberPicker.OnValueChangeListener {
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;
    private final NumberPicker mYearPicker;
    private final int mThisYear = Calendar.getInstance().get(Calendar.YEAR);
    private OnDateChangedListener mListener;

    public interface OnDateChangedListener {
        void onDateChanged(int year, int monthOfYear, int dayOfMonth);
    }

    public DateChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mMonthPicker = addPicker(0, 11);
        mMonthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols(Locale.ENGLISH).getShortMonths(), 12));
        mDayPicker = addPicker(1, 31);
        mYearPicker = addPicker(1900, mThisYear);
    }

    private NumberPicker addPicker(int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Shows the date; the listener hears each change the user makes.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
        mListener = listener;
        mYearPicker.setValue(year);
        mMonthPicker.setValue(monthOfYear);
        updateDays();
        mDayPicker.setValue(dayOfMonth);
    }

    public int getYear() {
        return mYearPicker.getValue();
    }

    public int getMonth() {
        return mMonthPicker.getValue();
    }

    public int getDayOfMonth() {
        return mDayPicker.getValue();
    }

    /**
     * The earliest year offered is that of someone this old.
     */
    public void setMaxAge(int age) {
        mYearPicker.setMinValue(mThisYear - age);
    }

    /**
     * The latest year offered is that of someone this young.
     */
    public void setMinAge(int age) {
        mYearPicker.setMaxValue(mThisYear - age);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        updateDays();
        if (mListener != null) {
            mListener.onDateChanged(getYear(), getMonth(), getDayOfMonth());
        }
    }

    /**
     * The day wheel offers the days of the chosen month.
     */
    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.set(getYear(), getMonth(), 1);
        mDayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
