/*
 * Reuses every part of the Gregorian picker and replaces only the month length, which the day
 * wheel's upper bound reads, with the Persian calendar's.
 */
package cn.solbetix.map.widget.datepicker;

import android.content.Context;

import cn.solbetix.base.utils.calendar.PersianDate;

/**
 * 波斯历日期时间选择
 * The same wheels in the Persian calendar: months 1-6 have 31 days, 7-11 have 30 and 12 has 29,
 * or 30 in a leap year.
 */
public class PersianDatePicker extends GregorianDatePicker {

    public PersianDatePicker(Context context, ResultHandler handler, String startTime, String endTime) {
        super(context, handler, startTime, endTime);
    }

    @Override
    protected int daysInMonth(int year, int month) {
        return PersianDate.getDaysInMonth(month, year);
    }
}
