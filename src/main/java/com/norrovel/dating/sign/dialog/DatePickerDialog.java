/*
 * Shows a bottom-anchored dialog that wraps a DateChooseView and reports the picked year, month
 * and day. The constructor inflates the layout and starts the picker on the given date with this
 * dialog as its change listener. It then sizes the window to the full screen width and to the
 * content height, capped at half the screen height. Done sends the picker's date to the
 * OnDateSetListener and cancels, while back only dismisses. Picker changes go to the
 * OnDateChangeListener, the picked date is kept across instance-state save and restore, and
 * helpers derive an age and an English birthday string.
 */
package com.norrovel.dating.sign.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.view.datepicker.DateChooseView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.simonvt.numberpicker.R;

/**
 * 自定义 Picker
 */
public class DatePickerDialog extends Dialog implements DateChooseView.OnDateChangedListener {

    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";

    public DateChooseView mDatePicker;
    private final OnDateSetListener mCallBack;
    private final Calendar mCalendar;
    private final TextView btnBack;
    private final TextView mTvTitle;
    private final TextView mBtnDone;

    private boolean mTitleNeedsUpdate = true;
    private ViewGroup lnlContent;

    /**
     * @param context  The context the dialog is to run in.
     * @param callBack How the parent is notified that the date is set.
     * @param year     The initial year of the dialog.
     * @param monthOfYear     The initial month of the dialog.
     * @param dayOfMonth   The initial day of the dialog.
     */

    public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        // Below KitKat the picker library's alert theme is used; from KitKat on, 0 is passed,
        // which makes Dialog use the context's default dialog theme.
        this(context, Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? R.style.Theme_Dialog_Alert : 0, callBack, year,
                monthOfYear, dayOfMonth);
    }

    public DatePickerDialog(Context context, int themeResId, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, themeResId);
        mCallBack = callBack;
        mCalendar = Calendar.getInstance();
        final LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(com.norrovel.dating.sign.R.layout.sign_date_picker_dialog, null);
        setContentView(view);
        mDatePicker = view.findViewById(com.norrovel.dating.sign.R.id.datePicker);
        // Passing this makes the dialog the picker's listener, so the picker's changes reach
        // onDateChanged below.
        mDatePicker.init(year, monthOfYear, dayOfMonth, this);
        btnBack = view.findViewById(com.norrovel.dating.sign.R.id.ibBack);
        mTvTitle = view.findViewById(com.norrovel.dating.sign.R.id.tvTitle);
        mBtnDone = view.findViewById(com.norrovel.dating.sign.R.id.ibDone);
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryNotifyDateSet();
                // cancel rather than dismiss, so any cancel listener also fires after the date has
                // been reported.
                cancel();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Looked up on the dialog, which works because setContentView has already run.
        lnlContent = findViewById(com.norrovel.dating.sign.R.id.lnlContent);

        int dialogW = ScreenUtils.getScreenWidth(getContext());
        int dialogMaxH = ScreenUtils.getScreenHeight(getContext());
        // The compound assignment narrows the double result back to int, so the cap is half the
        // height with the fraction dropped, e.g. 1921 becomes 960.
        dialogMaxH *= 1.0 / 2;
        // A spec of 0 means UNSPECIFIED with size 0, so this measures the content's natural height
        // before the window is laid out.
        lnlContent.measure(0,0);
        int contentH = lnlContent.getMeasuredHeight();
        // E.g. with a cap of 960, content measured at 700 keeps 700, while content at 1200 is
        // clipped to 960.
        int height = contentH < dialogMaxH ? contentH : dialogMaxH;

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(dialogW,height);
        setCanceledOnTouchOutside(true);
    }

    public DateChooseView getDatePicker() {
        return mDatePicker;
    }

    public void updateDate(int year, int month, int dayOfMonth) {

    }

    public void setDialogTitle(String title) {
        mTvTitle.setText(title);
    }

    private void tryNotifyDateSet() {
        if (mCallBack != null) {
            mDatePicker.clearFocus();
            // Nothing is reported when no OnDateSetListener was given; the month is passed as the
            // picker returns it, 0-11 per the interface docs.
            mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(),
                    mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
    }

    private void updateTitle(int year, int month, int day) {

    }

    /**
     * the callback used to indicate the user is done filling in the date.
     */

    public interface OnDateSetListener {

        /**
         * @param view       The view associated with this listener.
         * @param year       The year that was set.
         * @param monthOfYear       The month that was set (0-11) for compatibility
         *                   with {@link java.util.Calendar}.
         * @param dayOfMonth The day of the month that was set.
         */
        void onDateSet(DateChooseView view, int year, int monthOfYear, int dayOfMonth);
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle state = super.onSaveInstanceState();
        // The picked date is stored under the year, month and day keys so onRestoreInstanceState
        // can restart the picker on it after recreation.
        state.putInt(YEAR, mDatePicker.getYear());
        state.putInt(MONTH, mDatePicker.getMonth());
        state.putInt(DAY, mDatePicker.getDayOfMonth());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final int year = savedInstanceState.getInt(YEAR);
        final int month = savedInstanceState.getInt(MONTH);
        final int day = savedInstanceState.getInt(DAY);
        // Re-initializing with this keeps the dialog as the picker's change listener.
        if (mDatePicker != null)
            mDatePicker.init(year, month, day, this);
    }

    /**
     * Takes a 0-based month like Calendar and returns the whole years from that birth date to
     * today, or -1 for a birth date later than today.
     */
    public static int calculateAge(int birYear, int birMonth, int birDay) {
        int age;
        Calendar cal = Calendar.getInstance();
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        // 出生日期晚于当前时间，就返回 -1
        birMonth = birMonth + 1;
        // Both months are 1-based here; e.g. with today in month 6 of year Y, a birth in month 7
        // of year Y (6 passed in) is in the future and returns -1.
        if (birYear > yearNow || (birYear == yearNow && birMonth > monthNow) || (birYear == yearNow && birMonth == monthNow && birDay > dayOfMonthNow)) {
            return -1;
        }
        // The year difference drops by one when this year's birthday is still ahead: with today
        // month 6 day 10, a birth on month 6 day 12 gives yearNow - birYear - 1, while a birth on
        // month 6 day 10 keeps the full difference.
        age = yearNow - birYear;

        // 当前日期在生日之前，年龄减一
        if (monthNow <= birMonth) {
            if (monthNow == birMonth) {
                if (dayOfMonthNow < birDay) {
                    age--;
                }
            } else {
                age--;
            }
        }

        return age;
    }

    /**
     * The month is parsed as written with pattern M, unlike in calculateAge, so it must be 1-based
     * to print the intended month: year 1990, month 3, day 7 gives Mar 7, 1990. Returns null if
     * parsing fails.
     */
    public String catBirthdayText(int year, int monthOfYear, int day){
        // 先解析字符串，再格式化为英文日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d");
        String birdayDate = null;
        Date date;
        try {
            date = simpleDateFormat.parse(year + "-" + monthOfYear + "-" + day);
            SimpleDateFormat birdayFormat = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
            birdayDate = birdayFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return birdayDate;
    }

    private OnDateChangeListener onDateChangeListener;

    @Override
    public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
        // The listener is called without a check, so setOnDateChangeListener must be called before
        // the picker reports any change.
        onDateChangeListener.onDateChange(mDatePicker,year,monthOfYear,dayOfMonth);
    }

    public interface OnDateChangeListener {

        /**
         *
         * @param view       The view associated with this listener.
         * @param year       The year that was set.
         * @param monthOfYear       The month that was set (0-11) for compatibility
         *                   with {@link java.util.Calendar}.
         * @param dayOfMonth The day of the month that was set.
         */
        void onDateChange(DateChooseView view, int year, int monthOfYear, int dayOfMonth);
    }

    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }
}
