/*
 * Converts ASCII digits in a string to Persian digits for display, mapping each character on its
 * own in a single pass.
 */
package cn.solbetix.base.utils.persian;

/**
 * 波斯语数字显示工具
 */
public class LanguageUtils {

    /**
     * Indexed by digit value, so '0' is at index 0.
     */
    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    /**
     * Writes the Latin digits 0-9 as Persian digits and turns the "T" of an ISO date-time into a
     * space, e.g. "1403" gives "۱۴۰۳" and "2024-03-20T10:05" gives "۲۰۲۴-۰۳-۲۰ ۱۰:۰۵". Other
     * characters are kept; null gives "".
     */
    public static String getPersianNumbersNoWithT(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only ASCII 0-9 are converted; Arabic-Indic and other digits pass through unchanged.
            if (c >= '0' && c <= '9') {
                builder.append(PERSIAN_DIGITS[c - '0']);
            } else if (c == 'T') {
                builder.append(' ');
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
