/*
 * Calendar day descriptor: dateType is one of the three int constants and defaults to USEFUL,
 * alongside route and today flags.
 */
package cn.solbetix.statistics.data.remote.model;

public class DateModel {

    /**
     * These three values are the only dateType states defined here.
     */
    public static final int BLANK = 0;
    public static final int USELESS = 1;
    public static final int USEFUL = 2;
    public String date;
    public int dateType = USEFUL; //默认有效日期
    public boolean hasRoute = false; //默认不含路线
    public boolean isToday = false; //默认不是

    public int Year;
    public int Month;
    public int Day;

}
