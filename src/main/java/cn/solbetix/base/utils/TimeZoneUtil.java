/*
 * Converts date-time strings between local wall-clock time and UTC, and formats the current offset
 * as text like "+0800". Each method reads the zone and daylight-saving offsets from a Calendar for
 * the current moment, not for the date being converted. It then adds or subtracts their sum in
 * milliseconds. A parse failure is printed and replaced by the current time, so a string is always
 * returned.
 */
package cn.solbetix.base.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeZoneUtil {
    /**
     * 通过传进来的GTM时间转UTC时间
     */
    public static String GetUTCStrFromGTMStr(String paramDate, String formatType) {
        if (TextUtils.isEmpty(formatType)) {
            // A null or empty pattern falls back to the same pattern used for the output below.
            formatType = "yyyy-MM-dd HH:mm:ss";
        }
        // 当前时区
        Calendar mCalendar = Calendar.getInstance(MultilingualUtil.getLanguageLocale());

        // 当地时区 时间偏移差值，单位ms
        int zoneOffset = mCalendar.get(Calendar.ZONE_OFFSET);
        // 当地夏令时 时间偏移差值，单位ms
        int dstOffset = mCalendar.get(Calendar.DST_OFFSET);

        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(formatType, Locale.ENGLISH);
        Date reciverDate;
        try {
            long sysMills = mSimpleDateFormat.parse(paramDate).getTime();
            // The local offset is subtracted to get UTC; with a +8 hour offset, 10:00:00 becomes
            // 02:00:00.
            long utcMills = sysMills -
                    (zoneOffset + dstOffset);
            reciverDate = new Date(utcMills);
        } catch (ParseException e) {
            e.printStackTrace();
            reciverDate = new Date();
        }
        // The result always uses this fixed pattern, whatever formatType was passed in.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(reciverDate);
    }

    /**
     * 通过传进来的UTC时间转GTM时间
     */
    public static String GetGMTStrFromUTCStr(String paramDate, String formatType) {

        if (TextUtils.isEmpty(formatType)) {
            formatType = "yyyy-MM-dd HH:mm:ss";
        }

        //当前时区
        Calendar mCalendar = Calendar.getInstance(MultilingualUtil.getLanguageLocale());

        // 当地时区 时间偏移差值，单位ms
        int zoneOffset = mCalendar.get(Calendar.ZONE_OFFSET);
        // 当地夏令时 时间偏移差值，单位ms
        int dstOffset = mCalendar.get(Calendar.DST_OFFSET);

        // Unlike the method above, the input must match this fixed pattern, and formatType only
        // shapes the output.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date reciverDate;
        try {
            long utcMills = mSimpleDateFormat.parse(paramDate).getTime();
            // The offset is added here; with +8 hours, 02:00:00 becomes 10:00:00.
            long sysMills = utcMills +
                    (zoneOffset + dstOffset);
            reciverDate = new Date(sysMills);
        } catch (ParseException e) {
            e.printStackTrace();
            reciverDate = new Date();
        }
        return new SimpleDateFormat(formatType, Locale.ENGLISH).format(reciverDate);
    }

    /**
     * 获取当前时区偏移，格式如+0800
     */
    public static String GetGMTOffSet() {
        String gmtStr;
        Calendar mCalendar = Calendar.getInstance(MultilingualUtil.getLanguageLocale());

        int zoneOffset = mCalendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = mCalendar.get(Calendar.DST_OFFSET);
        int mGMTmills = zoneOffset + dstOffset;

        // 将具体毫秒数转换为多少小时
        BigDecimal mBigDecimal = new BigDecimal(mGMTmills);
        // Milliseconds become hours, for example 28800000 / 3600000 = 8.
        BigDecimal bg = mBigDecimal.divide(new BigDecimal(3600000));
        // 计算出来的毫秒数，以小时为单位
        double value = bg.doubleValue();

        // 时区+-号
        if (value > 0) {
            // 时区+号
            if (value < 10) {
                // 8.0 prints as "8.0", which loses its dot to "80" and becomes "+080"; the "0"
                // appended on return then gives "+0800".
                gmtStr = "+0" + String.valueOf(value).replace(".", "");
            } else {
                gmtStr = "+" + String.valueOf(value).replace(".", "");
            }
        } else {
            // For -5.0 the text "-5.0" becomes "50" once the dot and sign are removed, so the
            // result is "-050" and, after the return, "-0500".
            if (value > -10) {
                // 时区-号
                gmtStr = "-0" + String.valueOf(value).replace(".", "").replace("-", "");
            } else {
                // The minus sign is kept here; -10.0 gives "-100" and, after the return, "-1000".
                gmtStr = String.valueOf(value).replace(".", "");
            }
        }
        return gmtStr + "0";
    }
}
