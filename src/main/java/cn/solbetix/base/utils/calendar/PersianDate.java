/*
 * Persian date value whose constructors normalise input through DateConverter. The no-argument
 * form converts today's Gregorian date, and the three-argument form carries a day outside its
 * month into the neighbouring month. The other methods format the date with Latin digits padded to
 * two places, or with Persian digits through LanguageUtils. getDaysInMonth gives month lengths
 * using the converter's leap test.
 */
package cn.solbetix.base.utils.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

import cn.solbetix.base.utils.persian.LanguageUtils;

/**
 * 波斯历日期：年、月（1-12，1 为 Farvardin）、日。
 */
public class PersianDate {

    /**
     * Indexed by month - 1, so index 0 is Farvardin.
     */
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private int year;
    private int month;
    private int day;

    /**
     * Today in the Persian calendar, from the device clock and time zone.
     */
    public PersianDate() {
        // Read in the default time zone. Calendar.MONTH is 0-based, hence the + 1.
        Calendar calendar = new GregorianCalendar();
        int[] ymd = DateConverter.jdnToPersian(DateConverter.civilToJdn(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));
        year = ymd[0];
        month = ymd[1];
        day = ymd[2];
    }

    /**
     * Month is 1-based. With a month of 1-12, a day outside the month is carried over, so
     * (1403, 2, 0) becomes 1403-01-31 and (1403, 1, 32) becomes 1403-02-01.
     */
    public PersianDate(int year, int month, int day) {
        // getDaysInMonth throws IllegalArgumentException for a year outside the converter's range.
        // A month outside 1-12 skips normalisation and is stored as given. Trace for (1403, 2, 0):
        // persianToJdn gives Nowruz + 30, which converts back to month 1, day 31.
        if (month >= 1 && month <= 12 && (day < 1 || day > getDaysInMonth(month, year))) {
            int[] ymd = DateConverter.jdnToPersian(DateConverter.persianToJdn(year, month, day));
            year = ymd[0];
            month = ymd[1];
            day = ymd[2];
        }
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Days in a Persian month: 31 for months 1-6, 30 for 7-11, and 29 or 30 (leap year) for 12.
     * Months past 12 wrap round (13 is Farvardin again) but are still counted in the given year.
     */
    public static int getDaysInMonth(int month, int year) {
        // Month 13 gives 1, but Java's % keeps the sign, so a month of 0 or below stays 0 or below
        // and falls into the 31-day branch.
        month = (month - 1) % 12 + 1;
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        // Throws IllegalArgumentException for a year outside the break table.
        return DateConverter.isPersianLeapYear(year) ? 30 : 29;
    }

    public int getYear() {
        return year;
    }

    /**
     * 1 is Farvardin.
     */
    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return day;
    }

    /**
     * Persian month name, e.g. "فروردین" for month 1; empty for a month outside 1-12.
     */
    public String getMonthName() {
        if (month < 1 || month > 12) {
            return "";
        }
        return MONTH_NAMES[month - 1];
    }

    /**
     * Day of month written in Persian digits, for display.
     */
    public String getPersianDay() {
        return LanguageUtils.getPersianNumbersNoWithT(String.valueOf(day));
    }

    /**
     * Year written in Persian digits, for display.
     */
    public String getPersianYear() {
        return LanguageUtils.getPersianNumbersNoWithT(String.valueOf(year));
    }

    /**
     * "yyyy/MM/dd" with Latin digits, e.g. "1403/01/05"; the same form TimeUtil.civilDateToPersianDate
     * gives for a date without time.
     */
    public String toStringInPersian() {
        return year + "/" + pad(month) + "/" + pad(day);
    }

    /**
     * "yyyy/MM" with Latin digits, e.g. "1403/01".
     */
    public String persianYearAndMonth() {
        return year + "/" + pad(month);
    }

    /**
     * Year and month name for a calendar title, e.g. "1403 فروردین".
     */
    public String getPersianYearAndMonth() {
        // The year keeps Latin digits. A month outside 1-12 leaves only the year and a space.
        return year + " " + getMonthName();
    }

    @Override
    public String toString() {
        return toStringInPersian();
    }

    private static String pad(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
