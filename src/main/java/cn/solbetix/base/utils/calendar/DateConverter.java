/*
 * Converts between Gregorian and Persian dates through Julian Day Numbers computed with integer
 * arithmetic. persianYearInfo walks the break table to find a year's leap state and the March day
 * of its 1 Farvardin. persianToJdn counts forward from that day, and jdnToPersian measures from
 * it. Years outside the table make every method throw IllegalArgumentException.
 */
package cn.solbetix.base.utils.calendar;

/**
 * 公历与波斯历（伊朗太阳历）互转。Both sides go through the Julian Day Number, and the Persian
 * leap years follow the arithmetic break-year table, valid for Persian years -61 to 3177.
 * Out-of-range days (0, 32, -3 ...) are carried into the neighbouring month.
 */
public class DateConverter {

    /**
     * Persian years at which the 33-year leap cycle is restarted.
     */
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    /**
     * 公历转波斯历，e.g. 2024-03-20 gives 1403-01-01.
     */
    public static PersianDate civilToPersian(CivilDate civil) {
        // The Gregorian fields go through civilToJdn unchecked, so (2024, 3, 0) is read as 29
        // February 2024 before conversion.
        int[] ymd = jdnToPersian(civilToJdn(civil.getYear(), civil.getMonth(), civil.getDayOfMonth()));
        return new PersianDate(ymd[0], ymd[1], ymd[2]);
    }

    /**
     * 波斯历转公历，e.g. 1402-01-01 gives 2023-03-21.
     */
    public static CivilDate persianToCivil(PersianDate persian) {
        int[] ymd = jdnToCivil(persianToJdn(persian.getYear(), persian.getMonth(), persian.getDayOfMonth()));
        return new CivilDate(ymd[0], ymd[1], ymd[2]);
    }

    /**
     * True when the Persian year has 366 days (Esfand has 30 days).
     */
    static boolean isPersianLeapYear(int year) {
        return persianYearInfo(year)[0] == 0;
    }

    /**
     * Julian Day Number of a Persian date; months 1-6 have 31 days, 7-11 have 30.
     */
    static int persianToJdn(int year, int month, int day) {
        int[] info = persianYearInfo(year);
        // For months 7-12, month/7 is 1, which takes away one day for each month past the seventh:
        // month 8 gives 7*31 - 1 = 216 = 186 + 30. The day is added linearly, so 0 or 32 spills
        // into the neighbouring month.
        return civilToJdn(info[1], 3, info[2]) + (month - 1) * 31 - (month / 7) * (month - 7) + day - 1;
    }

    /**
     * Persian {year, month, day} of a Julian Day Number.
     */
    static int[] jdnToPersian(int jdn) {
        int civilYear = jdnToCivil(jdn)[0];
        // The Persian year that starts in a Gregorian year is 621 less, so 2024 holds the start of
        // 1403.
        int year = civilYear - 621;
        int[] info = persianYearInfo(year);
        // Days since 1 Farvardin of the Persian year that starts in this civil year.
        int k = jdn - civilToJdn(civilYear, 3, info[2]);
        if (k >= 0) {
            if (k <= 185) {
                return new int[]{year, 1 + k / 31, k % 31 + 1};
            }
            // After the 186 days of the 31-day months, k = 186 becomes 0, which the return below
            // turns into month 7, day 1.
            k -= 186;
        } else {
            // Before Nowruz: the date belongs to the second half of the previous Persian year.
            year--;
            // 179 + 1 = 180 is the second half of a common year (150 + 29). The day before Nowruz,
            // k = -1, becomes 178, which is month 12, day 29.
            k += 179;
            // A leap value of 1 for this year means the previous year was leap, so its Esfand has
            // 30 days and -1 must land on day 30.
            if (info[0] == 1) {
                k++;
            }
        }
        return new int[]{year, 7 + k / 30, k % 30 + 1};
    }

    /**
     * Julian Day Number of a Gregorian date (month 1-based).
     */
    static int civilToJdn(int year, int month, int day) {
        // div(month - 8, 6) is -1 for January and February and 0 otherwise, and mod(month + 9, 12)
        // makes March 0, so years are counted from March. div(153 * m + 2, 5) is the start of
        // month m within that year, e.g. 31 for April (m = 1).
        int d = div((year + div(month - 8, 6) + 100100) * 1461, 4)
                + div(153 * mod(month + 9, 12) + 2, 5)
                + day - 34840408;
        return d - div(div(year + 100100 + div(month - 8, 6), 100) * 3, 4) + 752;
    }

    /**
     * Gregorian {year, month, day} of a Julian Day Number.
     */
    static int[] jdnToCivil(int jdn) {
        int j = 4 * jdn + 139361631;
        j = j + div(div(4 * jdn + 183187720, 146097) * 3, 4) * 4 - 3908;
        int i = div(mod(j, 1461), 4) * 5 + 308;
        int day = div(mod(i, 153), 5) + 1;
        int month = mod(div(i, 153), 12) + 1;
        // div(8 - month, 6) is 1 only for January and February, which undoes the March-based year.
        int year = div(j, 1461) - 100100 + div(8 - month, 6);
        return new int[]{year, month, day};
    }

    /**
     * {leap, civilYear, marchDay}: leap is 0 for a leap year (otherwise the years since the last
     * one), civilYear is the Gregorian year in which the Persian year starts, and marchDay is the
     * March day of 1 Farvardin.
     */
    private static int[] persianYearInfo(int year) {
        // Valid years run from the first break up to, but not including, the last.
        if (year < BREAKS[0] || year >= BREAKS[BREAKS.length - 1]) {
            throw new IllegalArgumentException("Persian year out of range: " + year);
        }
        int civilYear = year + 621;
        int leapPersian = -14;
        int previousBreak = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int nextBreak = BREAKS[i];
            jump = nextBreak - previousBreak;
            if (year < nextBreak) {
                break;
            }
            leapPersian = leapPersian + div(jump, 33) * 8 + div(mod(jump, 33), 4);
            previousBreak = nextBreak;
        }
        int n = year - previousBreak;
        leapPersian = leapPersian + div(n, 33) * 8 + div(mod(n, 33) + 3, 4);
        // Example: jump = 37 and n = 33 give remainder 4 in the fourth-to-last year of the
        // segment, so one more leap is counted.
        if (mod(jump, 33) == 4 && jump - n == 4) {
            leapPersian++;
        }
        int leapCivil = div(civilYear, 4) - div((div(civilYear, 100) + 1) * 3, 4) - 150;
        int march = 20 + leapPersian - leapCivil;
        // In the last five years of a segment, n is re-based on the nearest multiple of 33: jump =
        // 29 and n = 25 give 25 - 29 + 33 = 29.
        if (jump - n < 6) {
            n = n - jump + div(jump + 4, 33) * 33;
        }
        int leap = mod(mod(n + 1, 33) - 1, 4);
        // Java's % leaves -1 when mod(n + 1, 33) is 0, and that case is reported as 4, which is
        // not a leap year.
        if (leap == -1) {
            leap = 4;
        }
        return new int[]{leap, civilYear, march};
    }

    /**
     * Division truncated toward zero, as the algorithm expects (same as Java's /).
     */
    private static int div(int a, int b) {
        return a / b;
    }

    /**
     * Remainder with the sign of a (same as Java's %).
     */
    private static int mod(int a, int b) {
        return a % b;
    }
}
