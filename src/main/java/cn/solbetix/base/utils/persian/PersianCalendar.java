/*
 * GregorianCalendar subclass with added Persian year, month and day getters. Each getter converts
 * the calendar's current Gregorian fields through DateConverter, so its result follows any later
 * set or add.
 */
package cn.solbetix.base.utils.persian;

import java.util.GregorianCalendar;

import cn.solbetix.base.utils.calendar.CivilDate;
import cn.solbetix.base.utils.calendar.DateConverter;
import cn.solbetix.base.utils.calendar.PersianDate;

/**
 * A GregorianCalendar that can also report its date in the Persian calendar. get, set and add
 * keep their Gregorian meaning (Calendar.DATE is the Gregorian day of month, DAY_OF_WEEK 1 is
 * Sunday); only the getPersian* methods give Persian values.
 */
public class PersianCalendar extends GregorianCalendar {

    private static final long serialVersionUID = 1L;

    /**
     * Now, in the default time zone.
     */
    public PersianCalendar() {
        super();
    }

    public int getPersianYear() {
        return toPersian().getYear();
    }

    /**
     * 0-based like Calendar.MONTH: 0 is Farvardin, 11 is Esfand.
     */
    public int getPersianMonth() {
        return toPersian().getMonth() - 1;
    }

    /**
     * Persian day of month, 1-31.
     */
    public int getPersianDay() {
        return toPersian().getDayOfMonth();
    }

    private PersianDate toPersian() {
        // Reads YEAR, MONTH (0-based, hence + 1) and DATE in this calendar's time zone. Each
        // getPersian* call repeats the whole conversion.
        return DateConverter.civilToPersian(new CivilDate(get(YEAR), get(MONTH) + 1, get(DATE)));
    }
}
