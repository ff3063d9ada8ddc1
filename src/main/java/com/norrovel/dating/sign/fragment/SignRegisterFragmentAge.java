/*
 * Birthday step: the field is not typed into but set from a date picker. initUI seeds init_year,
 * init_month and init_day with a default date and shows it as "month / day / year". Taps on the
 * field or its container open one DatePickerDialog, limited by the min and max age resources,
 * whose change and dismiss listeners write the chosen date back into those fields. Next computes
 * the age from the fields and stores it with the year, month and day as strings in RegisterBean
 * before calling the step listener.
 */
package com.norrovel.dating.sign.fragment;

import android.content.DialogInterface;

import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.utils.DateUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.view.datepicker.DateChooseView;
import com.norrovel.dating.sign.R;
import com.norrovel.dating.sign.dialog.DatePickerDialog;

import java.util.Calendar;

public class SignRegisterFragmentAge extends BaseSignRegisterFragment {

    /**
     * init_month is 1-based (1 to 12), while Calendar and the picker use 0-based months; +1 and -1
     * convert at each boundary.
     */
    private int init_year;
    private int init_month;
    private int init_day;

    private DatePickerDialog dateDialog;
    @Override
    protected void initUI() {
        setCanNotEdit();
        Calendar calendar = Calendar.getInstance();
        // Starts one day before the date exactly min-age years ago, so the default date is already
        // past the minimum age.
        calendar.setTimeInMillis(DateUtils.getTimeMillisBeforeYear(getResources().getInteger(R.integer.age_picker_min_age)) - android.text.format.DateUtils.DAY_IN_MILLIS);
        // Calendar.MONTH is 0-based, so January (0) is stored as 1.
        init_year = calendar.get(Calendar.YEAR);
        init_month = calendar.get(Calendar.MONTH) + 1;//这里注意月份是从0开始的
        init_day = calendar.get(Calendar.DAY_OF_MONTH);
        // No zero padding: month 3 and day 7 give "3 / 7 / " followed by the year.
        et_input.setText(init_month + " / " + init_day + " / " + init_year);
    }

    /**
     * The title is reset and the keyboard hidden each time the step becomes visible, since nothing
     * here is typed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (tv_title != null) {
                tv_title.setText(R.string.tips_birthday_text);
            }
            ScreenUtils.hideSoftKeyboardIfShow(getActivity());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ScreenUtils.hideSoftKeyboardIfShow(getActivity());
        }
    }

    /**
     * Taps on the text field go to the same picker as taps on its container.
     */
    @Override
    protected void et_inputClick() {
        cl_inputClick();
    }

    @Override
    protected void cl_inputClick() {
        pickAge();
    }

    @Override
    protected void bt_nextClick() {
        // Age is computed from the current fields, which hold the seeded default if the picker was
        // never opened.
        int age  = Utils.calculateAge(init_year,init_month,init_day);
        mRegisterBean.setAge(age);
        mRegisterBean.setAge_year(init_year +"");
        mRegisterBean.setAge_month(init_month +"");
        mRegisterBean.setAge_day(init_day +"");
        callBack.OnContinueClick();
        AnalyticsHelper.logEvent("Register_Forth_Birthday_Successful");
    }

    /**
     * Starts the timed stay event when shown and ends it when hidden, so each visible spell is
     * timed once.
     */
    @Override
    protected void onHiddenChanged() {
        super.onHiddenChanged();
        if (isVisible) {
            AnalyticsHelper.logEvent("Sign_Up_Forth_Birthday_Stay_Time", true);
        } else {
            AnalyticsHelper.endTimedEvent("Sign_Up_Forth_Birthday_Stay_Time");

        }
    }

    /**
     * The dialog is built once and reused, so listeners and age bounds are set only on the first
     * call; later opens keep the picker's last date.
     */
    private void pickAge() {
        if (dateDialog == null) {
            // The picker takes a 0-based month, hence init_month - 1.
            dateDialog = new DatePickerDialog(mContext,
                    R.style.AppTheme_MustacheDialog,
                    null,
                    init_year,
                    init_month - 1,
                    init_day);
            dateDialog.setOnDateChangeListener(new DatePickerDialog.OnDateChangeListener() {
                @Override
                public void onDateChange(DateChooseView view, int year, int month, int day) {
                    init_year = year;
                    init_month = month + 1;
                    init_day = day;
                    // Uses the callback's day and year directly and the already converted month,
                    // matching the format from initUI.
                    et_input.setText(init_month + " / " + day + " / " + year);
                }
            });
            // On close, the fields are read again from the picker, so they match what it shows
            // even if no change callback came.
            dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    init_year = dateDialog.getDatePicker().getYear();
                    init_month = dateDialog.getDatePicker().getMonth() + 1;
                    init_day = dateDialog.getDatePicker().getDayOfMonth();
                }
            });
            // Bounds come from integer resources; the min age is the same one used for the default
            // date in initUI.
            dateDialog.getDatePicker().setMaxAge(getResources().getInteger(R.integer.age_picker_max_age));
            dateDialog.getDatePicker().setMinAge(getResources().getInteger(R.integer.age_picker_min_age));
        }
        dateDialog.show();
    }

    @Override
    protected void tv_other_click() {
        super.tv_other_click();
    }

    @Override
    public void backPress() {
        super.backPress();
    }
}
