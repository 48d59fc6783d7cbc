/*
 * Wraps a normalised PersianDate for calendar pages, and converts civil date strings into Persian
 * ones. The weekday is found by converting the Persian date back to Gregorian and reading
 * DAY_OF_WEEK from a GregorianCalendar. The blank-cell count and the weekday name both come from
 * that value. The static string conversion parses with a regular expression and formats with Latin
 * digits.
 */
package cn.solbetix.base.utils.persian;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.solbetix.base.utils.calendar.CivilDate;
import cn.solbetix.base.utils.calendar.DateConverter;
import cn.solbetix.base.utils.calendar.PersianDate;

/**
 * 波斯历日期，用于日历页面：星期几与月初空白格数。The Persian week starts on Saturday.
 */
public class PersianCalendarDate {

    /**
     * Persian weekday names indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first).
     */
    private static final String[] WEEKDAY_NAMES = {"یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه",
            "پنجشنبه", "جمعه", "شنبه"};

    /**
     * Accepts a four-digit year, a one- or two-digit month and day separated by -, / or ., and an
     * optional HH:mm after a space or T. Anything after that, such as seconds, is ignored. Values
     * are not range-checked, so an hour of 25 passes through.
     */
    private static final Pattern CIVIL_DATE_TIME =
            Pattern.compile("^\\s*(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2}))?.*$");

    private final PersianDate mDate;

    /**
     * Persian year, month (1-12) and day.
     */
    public PersianCalendarDate(int year, int month, int day) {
        mDate = new PersianDate(year, month, day);
    }

    /**
     * Turns a civil "yyyy-MM-dd HH:mm[:ss]" into a Persian "yyyy-MM-dd HH:mm" (Latin digits, the
     * form the date pickers use), e.g. "2024-03-20 08:30:00" gives "1403-01-01 08:30". A missing
     * time gives "00:00"; an unreadable string is returned unchanged.
     */
    public static String getPersianCalendarWithTime(String civilDateTime) {
        if (civilDateTime == null) {
            return "";
        }
        Matcher matcher = CIVIL_DATE_TIME.matcher(civilDateTime);
        if (!matcher.matches()) {
            return civilDateTime;
        }
        // A Gregorian year outside 560-3798 makes the converter throw IllegalArgumentException
        // instead of the input being returned.
        PersianDate date = DateConverter.civilToPersian(new CivilDate(Integer.parseInt(matcher.group(1)),
                Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3))));
        int hour = matcher.group(4) == null ? 0 : Integer.parseInt(matcher.group(4));
        int minute = matcher.group(5) == null ? 0 : Integer.parseInt(matcher.group(5));
        return date.getYear() + "-" + pad(date.getMonth()) + "-" + pad(date.getDayOfMonth())
                + " " + pad(hour) + ":" + pad(minute);
    }

    /**
     * Empty cells before day 1 of this date's month in a Saturday-first week grid: 0 when the
     * month starts on Saturday, 6 when it starts on Friday.
     */
    public int getBlankDayAtMonthStarting() {
        // A month starting on Friday (DAY_OF_WEEK 6) gives 6 blank cells, and one starting on
        // Sunday (1) gives 1.
        int dayOfWeek = dayOfWeek(new PersianDate(mDate.getYear(), mDate.getMonth(), 1));
        // DAY_OF_WEEK: Sunday 1 ... Saturday 7, so Saturday maps to 0 and Sunday to 1.
        return dayOfWeek % 7;
    }

    /**
     * Persian weekday name of this date, e.g. "شنبه" for a Saturday.
     */
    public String getDayOfWeekPersian() {
        // Saturday, DAY_OF_WEEK 7, reads index 6, "شنبه".
        return WEEKDAY_NAMES[dayOfWeek(mDate) - 1];
    }

    /**
     * Calendar.DAY_OF_WEEK of a Persian date.
     */
    private static int dayOfWeek(PersianDate date) {
        CivilDate civil = DateConverter.persianToCivil(date);
        // GregorianCalendar months are 0-based. The date is taken at midnight in the default time
        // zone.
        Calendar calendar = new GregorianCalendar(civil.getYear(), civil.getMonth() - 1, civil.getDayOfMonth());
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    private static String pad(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
