/*
 * Three groups of helpers, all formatting through a new SimpleDateFormat per call in the device's
 * time zone. The first converts between civil and Persian dates through DATE_PREFIX and
 * DateConverter. The second builds current and relative time strings. The third builds display
 * strings: parseLocal reads the input, and toDisplayCalendar turns the date Persian when the
 * layout is right-to-left. The week helpers share startOfWeek, which rounds today down to midnight
 * of a chosen first weekday. Only getFirstDayOfWeekWithInternationalStandard and
 * getLastDayOfWeekWithInternationalStandard change the Calendar passed in.
 */
package cn.solbetix.base.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.solbetix.base.utils.calendar.CivilDate;
import cn.solbetix.base.utils.calendar.DateConverter;
import cn.solbetix.base.utils.calendar.PersianDate;

/**
 * 时间工具：格式化、公历与波斯历互转、周起止日期。All strings use Latin digits (Locale.ENGLISH),
 * whatever the app language.
 */
public class TimeUtil {

    private static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String PATTERN_DATE_MINUTE = "yyyy-MM-dd HH:mm";
    private static final String PATTERN_DATE = "yyyy-MM-dd";

    /**
     * A fixed 86,400,000 ms; it matches a calendar day only when no daylight saving shift falls in
     * the range, which is why compareTwoDaTEDifDays parses in UTC.
     */
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * A leading "y-M-d" date ("-", "/" or "." between the parts) and whatever follows it.
     */
    private static final Pattern DATE_PREFIX =
            Pattern.compile("^\\s*(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})(.*)$", Pattern.DOTALL);

    // ---------------------------------------------------------------- 公历 / 波斯历

    /**
     * 公历转波斯历。The leading civil date becomes a Persian "yyyy/MM/dd" and the rest (the time,
     * if any) is kept as it is: "2024-03-20" gives "1403/01/01" and "2024-03-20 08:30:00" gives
     * "1403/01/01 08:30:00". Null, empty or unreadable strings are returned unchanged.
     */
    public static String civilDateToPersianDate(String civilTime) {
        if (isEmpty(civilTime)) {
            return civilTime;
        }
        // Leading spaces are dropped and not restored; everything after the day goes into group 4.
        Matcher matcher = DATE_PREFIX.matcher(civilTime);
        // For example, "20240320" and "03/20/2024" have no four-digit leading year followed by a
        // separator, so they come back as given.
        if (!matcher.matches()) {
            return civilTime;
        }
        // Month and day are not range-checked here; DateConverter receives them as parsed.
        PersianDate persian = DateConverter.civilToPersian(new CivilDate(Integer.parseInt(matcher.group(1)),
                Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3))));
        return persian.toStringInPersian() + matcher.group(4);
    }

    /**
     * Same result as civilDateToPersianDate ("yyyy-MM-dd HH:mm:ss" in, "yyyy/MM/dd HH:mm:ss" out);
     * used by the playback screen while it plays.
     */
    public static String civilToPersianDate(String civilTime) {
        return civilDateToPersianDate(civilTime);
    }

    /**
     * 波斯历转公历。Reads a Persian date with "-", "/" or "." separators (Latin or Persian digits)
     * and gives a civil "yyyy-MM-dd" followed by the rest unchanged: "1403/01/01 08:30" and
     * "1403-01-01 08:30" both give "2024-03-20 08:30". Unreadable strings are returned unchanged.
     */
    public static String persianDateToCivilDate(String persianTime) {
        if (isEmpty(persianTime)) {
            return persianTime;
        }
        // Digits are made Latin before matching; group 4 comes from this converted text, so the
        // time part is also returned in Latin digits.
        Matcher matcher = DATE_PREFIX.matcher(toLatinDigits(persianTime));
        if (!matcher.matches()) {
            // Returns the original text, not the converted one.
            return persianTime;
        }
        CivilDate civil = DateConverter.persianToCivil(new PersianDate(Integer.parseInt(matcher.group(1)),
                Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3))));
        // The year is not padded, while month and day are: 3 becomes "03".
        return civil.getYear() + "-" + pad(civil.getMonth()) + "-" + pad(civil.getDayOfMonth()) + matcher.group(4);
    }

    /**
     * Persian year, month (1-12) and day to a civil "yyyyMMdd", the query-date form, e.g.
     * (1403, 1, 1) gives "20240320". A day outside the month is carried over.
     */
    public static String persianDateToCivilDate(int year, int month, int day) {
        CivilDate civil = DateConverter.persianToCivil(new PersianDate(year, month, day));
        return civil.getYear() + pad(civil.getMonth()) + pad(civil.getDayOfMonth());
    }

    // ---------------------------------------------------------------- 格式化

    /**
     * Milliseconds to local "yyyy-MM-dd HH:mm:ss".
     */
    public static String getStringFromLong(long millis) {
        // Uses the device time zone, as format does.
        return format(new Date(millis), PATTERN_DATE_TIME);
    }

    /**
     * Now in the given SimpleDateFormat pattern, e.g. "yyyyMMdd".
     */
    public static String getCurrentTime(String pattern) {
        return format(new Date(), pattern);
    }

    /**
     * Date in the given SimpleDateFormat pattern.
     */
    public static String getStringFromDate(Date date, String pattern) {
        return format(date, pattern);
    }

    // ---------------------------------------------------------------- 周起止

    /**
     * 本周第一天（周日）00:00.
     */
    public static Date getBeginDayOfWeek() {
        return startOfWeek(Calendar.SUNDAY).getTime();
    }

    /**
     * 上周第一天（周日）00:00.
     */
    public static Date getBeginDayOfLastWeek() {
        Calendar calendar = startOfWeek(Calendar.SUNDAY);
        // Adding days keeps the 00:00 wall time across a daylight saving change, where subtracting
        // 7 × 24 h would not.
        calendar.add(Calendar.DATE, -7);
        return calendar.getTime();
    }

    /**
     * 上周最后一天（周六）23:59:59.999.
     */
    public static Date getEndDayOfLastWeek() {
        // Derived from this week's start, so it always falls on the day before getBeginDayOfWeek.
        return new Date(startOfWeek(Calendar.SUNDAY).getTimeInMillis() - 1);
    }

    /**
     * Start of the Persian week (Saturday) 00:00; a civil Date.
     */
    public static Date getBeginDayOfWeekPersian() {
        return startOfWeek(Calendar.SATURDAY).getTime();
    }

    /**
     * Saturday 00:00 of the previous Persian week.
     */
    public static Date getBeginDayOfLastWeekPersian() {
        Calendar calendar = startOfWeek(Calendar.SATURDAY);
        calendar.add(Calendar.DATE, -7);
        return calendar.getTime();
    }

    /**
     * Friday 23:59:59.999 that ends the previous Persian week.
     */
    public static Date getEndDayOfLastWeekPersian() {
        return new Date(startOfWeek(Calendar.SATURDAY).getTimeInMillis() - 1);
    }

    // ---------------------------------------------------------------- 当前时间字符串

    /**
     * 当前时间 "yyyy-MM-dd HH:mm".
     */
    public static String getNowTime() {
        return format(new Date(), PATTERN_DATE_MINUTE);
    }

    /**
     * This time yesterday, "yyyy-MM-dd HH:mm".
     */
    public static String getYestodayTime() {
        return getSeveralDaysAgoTime(1);
    }

    /**
     * 90 days ago at midnight, "yyyy-MM-dd 00:00".
     */
    public static String get90DaysAgoTime() {
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DATE, -90);
        // Only the date is formatted and " 00:00" is appended, so the calendar's current time
        // never shows.
        return format(calendar.getTime(), PATTERN_DATE) + " 00:00";
    }

    /**
     * This time the given number of days ago, "yyyy-MM-dd HH:mm".
     */
    public static String getSeveralDaysAgoTime(int days) {
        Calendar calendar = new GregorianCalendar();
        // A negative count moves forward instead.
        calendar.add(Calendar.DATE, -days);
        return format(calendar.getTime(), PATTERN_DATE_MINUTE);
    }

    /**
     * First day of the month the given number of months back, "yyyy-MM-dd"; 3 in May gives
     * "yyyy-02-01".
     */
    public static String getSeveralMonthsAgoAndFirstDayTime(int months) {
        Calendar calendar = new GregorianCalendar();
        // Day 1 is set first, and subtracting months rolls the year: 1 in January gives December 1
        // of the previous year.
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.MONTH, -months);
        return format(calendar.getTime(), PATTERN_DATE);
    }

    /**
     * This time plus the given hours, "yyyy-MM-dd HH:mm".
     */
    public static String getSevralHoursLaterTime(int hours) {
        Calendar calendar = new GregorianCalendar();
        // Rolls over days, months and years as needed: 5 hours at 22:00 gives 03:00 the next day.
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return format(calendar.getTime(), PATTERN_DATE_MINUTE);
    }

    /**
     * 当前时间 "yyyy-MM-dd HH:mm:ss".
     */
    public static String getStringDate() {
        return format(new Date(), PATTERN_DATE_TIME);
    }

    /**
     * 当前日期 "yyyy-MM-dd".
     */
    public static String getStringDateShort() {
        return format(new Date(), PATTERN_DATE);
    }

    /**
     * 当前时间 "yyyy-MM-dd HH:mm"; callers take the part after the space as "HH:mm".
     */
    public static String getStringToday2() {
        return format(new Date(), PATTERN_DATE_MINUTE);
    }

    // ---------------------------------------------------------------- 显示

    /**
     * Local "yyyy-MM-dd HH:mm:ss" (a "T" separator is accepted) shown as "yyyy-MM-dd HH:mm", or
     * as Persian "yyyy/MM/dd HH:mm" in right-to-left languages. Empty gives ""; unreadable
     * strings are returned unchanged.
     */
    public static String getShowTime(Context context, String time) {
        if (isEmpty(time)) {
            return "";
        }
        // Times with seconds, without seconds, or with no time all parse; the minute pattern below
        // then drops any seconds.
        Date date = parseLocal(time);
        if (date == null) {
            return time;
        }
        // The date is formatted first and converted after, so a Persian date keeps its " HH:mm"
        // tail.
        return toDisplayCalendar(format(date, PATTERN_DATE_MINUTE));
    }

    /**
     * Day header of a message list: local "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd", or Persian
     * "yyyy/MM/dd" in right-to-left languages.
     */
    public static String getShowTimeInMsg(Context context, String time) {
        if (isEmpty(time)) {
            return "";
        }
        Date date = parseLocal(time);
        if (date == null) {
            return time;
        }
        return toDisplayCalendar(format(date, PATTERN_DATE));
    }

    /**
     * Time of a record row, "HH:mm", from local "yyyy-MM-dd HH:mm:ss"; the day is shown by the
     * header above (getTransferTime).
     */
    public static String getShowTimeRecord(String time, Context context) {
        if (isEmpty(time)) {
            return "";
        }
        Date date = parseLocal(time);
        if (date == null) {
            return time;
        }
        // A date with no time parses to midnight and shows "00:00".
        return format(date, "HH:mm");
    }

    /**
     * Day header of a record list: a UTC "yyyy-MM-dd HH:mm:ss" ("T" accepted) turned into the
     * local "yyyy-MM-dd", or Persian "yyyy/MM/dd" in right-to-left languages.
     */
    public static String getTransferTime(String utcTime) {
        if (isEmpty(utcTime)) {
            return "";
        }
        // Every "T" becomes a space: "2024-03-20T08:30:00.123Z" becomes "2024-03-20
        // 08:30:00.123Z".
        String time = utcTime.replace("T", " ");
        // 19 is the length of "yyyy-MM-dd HH:mm:ss"; fractions or a zone suffix are cut, leaving
        // "2024-03-20 08:30:00".
        if (time.length() > 19) {
            time = time.substring(0, 19);
        }
        return toDisplayCalendar(TimeZoneUtil.GetGMTStrFromUTCStr(time, PATTERN_DATE));
    }

    // ---------------------------------------------------------------- 日历计算

    /**
     * Days in a civil month (month 1-12), e.g. (2016, 2) gives 29.
     */
    public static int getMonthDays(int year, int month) {
        Calendar calendar = new GregorianCalendar(year, month - 1, 1);
        // GregorianCalendar months are 0-based, hence month - 1: (2023, 2) gives 28 and (2024, 4)
        // gives 30. The calendar is lenient, so month 13 counts as January of the next year.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Last day of the calendar's month, "yyyy-MM-dd". The calendar passed in is not changed.
     */
    public static String getLastDayOfThisMonth(Calendar calendar) {
        // Cloned so that setting the day below does not move the caller's calendar; any day in
        // February 2024 gives "2024-02-29".
        Calendar copy = (Calendar) calendar.clone();
        copy.set(Calendar.DATE, copy.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format(copy.getTime(), PATTERN_DATE);
    }

    /**
     * 本周第一天（周日）"yyyy-MM-dd". Moves the calendar itself back to that Sunday.
     */
    public static String getFirstDayOfWeekWithInternationalStandard(Calendar calendar) {
        // SUNDAY is 1, so the offset runs from 0 to -6: a Wednesday (4) moves back 3 days.
        calendar.add(Calendar.DATE, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return format(calendar.getTime(), PATTERN_DATE);
    }

    /**
     * 本周最后一天（周六）"yyyy-MM-dd". Moves the calendar itself forward to that Saturday.
     */
    public static String getLastDayOfWeekWithInternationalStandard(Calendar calendar) {
        // SATURDAY is 7, so the offset runs from 0 to 6: a Wednesday (4) moves forward 3 days.
        calendar.add(Calendar.DATE, Calendar.SATURDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return format(calendar.getTime(), PATTERN_DATE);
    }

    /**
     * Days from the first "yyyyMMdd" date to the second ("yyyy-MM-dd" also works), negative when
     * the second is earlier: ("20240303", "20240309") gives 6. Unreadable dates give 0.
     */
    public static int compareTwoDaTEDifDays(String startDate, String endDate) {
        if (isEmpty(startDate) || isEmpty(endDate)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        // Whole days in UTC, so daylight saving changes cannot shorten a day.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Dashes are removed so both forms fit "yyyyMMdd": "2024-03-09" becomes "20240309".
            long start = format.parse(startDate.replace("-", "")).getTime();
            long end = format.parse(endDate.replace("-", "")).getTime();
            // In UTC every day is exactly ONE_DAY_MILLIS long, so the division is exact:
            // ("20240309", "20240303") gives -6.
            return (int) ((end - start) / ONE_DAY_MILLIS);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // ---------------------------------------------------------------- 内部

    private static String format(Date date, String pattern) {
        // A new SimpleDateFormat on each call, because one instance cannot be shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * Today at 00:00 moved back to the latest given weekday (Calendar.SUNDAY, SATURDAY ...).
     */
    private static Calendar startOfWeek(int firstDayOfWeek) {
        Calendar calendar = new GregorianCalendar();
        // Set to midnight first, so the result is 00:00 of the week's first day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The +7 keeps the difference non-negative before the %. A Wednesday (4) with SUNDAY (1)
        // gives 3 days back, with SATURDAY (7) gives (4 - 7 + 7) % 7 = 4, and the first day itself
        // gives 0.
        int daysSinceStart = (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        calendar.add(Calendar.DATE, -daysSinceStart);
        return calendar;
    }

    /**
     * Local "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" ("T" accepted); null when unreadable.
     */
    private static Date parseLocal(String time) {
        String text = time.trim().replace("T", " ");
        // Longest pattern first, because parse(String) ignores trailing text; trying PATTERN_DATE
        // first would read a full time as midnight of that day.
        String[] patterns = {PATTERN_DATE_TIME, PATTERN_DATE_MINUTE, PATTERN_DATE};
        for (String pattern : patterns) {
            try {
                // Lenient by default, so out-of-range fields roll over: month 13 becomes January
                // of the next year.
                return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
            } catch (ParseException ignored) {
                // try the next, shorter pattern
            }
        }
        return null;
    }

    /**
     * Right-to-left languages (Persian, Arabic) show Persian-calendar dates, as the screens that
     * check MultilingualUtil.rtlLayout() do.
     */
    private static String toDisplayCalendar(String civilTime) {
        // Only the leading date changes; the rest of the string is kept.
        return MultilingualUtil.rtlLayout() ? civilDateToPersianDate(civilTime) : civilTime;
    }

    /**
     * Persian (۰-۹) and Arabic-Indic (٠-٩) digits to 0-9.
     */
    private static String toLatinDigits(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Both digit sets are consecutive Unicode ranges, so subtracting each set's zero gives
            // the digit value; other characters pass through unchanged.
            if (c >= '۰' && c <= '۹') {
                builder.append((char) ('0' + (c - '۰')));
            } else if (c >= '٠' && c <= '٩') {
                builder.append((char) ('0' + (c - '٠')));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private static boolean isEmpty(String text) {
        // Whitespace-only text does not count as empty here.
        return text == null || text.length() == 0;
    }

    private static String pad(int value) {
        // Pads single digits only: 3 gives "03" and 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
