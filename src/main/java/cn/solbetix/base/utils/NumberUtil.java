package cn.solbetix.base.utils;

import java.math.BigDecimal;

public class NumberUtil {
    /**
     * Truncates, not rounds, to format decimal places, e.g. format(2, 3.14159) gives 3.14.
     */
    public static double format(int format, double num) {
        if (Double.isNaN(num) || Double.isInfinite(num))
            return 0d;
        // String.valueOf can give exponent form such as "1.0E-5", which cutting may turn into a
        // different value, so the plain decimal form is used instead.
        String numStr = BigDecimal.valueOf(num).toPlainString();
        int index = numStr.indexOf(".");
        int temp = index + format + 1;
        // Numbers that already have no more than format decimals are returned unchanged.
        if (index < 0 || numStr.length() < temp) {
            return num;
        }
        return Double.parseDouble(numStr.substring(0, temp));
    }
}
