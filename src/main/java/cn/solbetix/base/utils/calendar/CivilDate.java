/*
 * Immutable Gregorian date that DateConverter reads and returns. Values are stored unchecked, so a
 * day of 0 or 32 reaches the converter, which carries it into the neighbouring month.
 */
package cn.solbetix.base.utils.calendar;

/**
 * 公历日期：年、月（1-12）、日，只保存数值，不做校验。
 */
public class CivilDate {

    private final int year;
    private final int month;
    private final int day;

    /**
     * Month is 1-based, e.g. new CivilDate(2024, 3, 20) is 20 March 2024.
     */
    public CivilDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    /**
     * 1 is January.
     */
    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return day;
    }

    @Override
    public String toString() {
        // Only the month and day are zero-padded, so (2024, 3, 5) gives "2024-03-05".
        return year + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
    }
}
