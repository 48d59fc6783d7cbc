/*
 * Turns Chinese text into lower-case pinyin without tones, for sorting and grouping names by
 * letter. One output format is shared by all callers. initPinyin builds it the first time and
 * leaves it alone after that. getPinyin calls initPinyin on every use, so callers never need to
 * initialise first.
 */
package cn.solbetix.obd.utils;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于车辆品牌按字母排序与索引
 */
public class PinyinUtil {

    private static HanyuPinyinOutputFormat sFormat;

    /**
     * Sets up the output: lower case, no tone marks, "ü" written as "v".
     */
    public static void initPinyin(Context context) {
        // The null check means the format is built only once, however often getPinyin runs.
        if (sFormat == null) {
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);
            sFormat = format;
        }
    }

    /**
     * Each Chinese character becomes its first reading, other characters stay as they are, e.g.
     * "奥迪" gives "aodi" and "AC Schnitzer" stays "AC Schnitzer".
     */
    public static String getPinyin(String text) {
        initPinyin(null);
        StringBuilder builder = new StringBuilder();
        // A null text throws a NullPointerException here, so callers must pass a string, which may
        // be empty and then gives "".
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, sFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // pinyin4j gives no readings for letters, digits, spaces and punctuation, so these
            // fall to the else branch. A character with several readings keeps only the first.
            if (readings != null && readings.length > 0) {
                builder.append(readings[0]);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
