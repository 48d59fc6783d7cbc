/*
 * One calendar cell: date text, year, month and day, a route flag, a selected flag and a type. The
 * constructor makes every new day USEFUL, with no route and not selected.
 */
package cn.solbetix.shouhu.data.remote.request;

/**
 * 轨迹 日期对象模型: a day of the replay calendar, or a day with tracks from the server.
 */
public class DateModel {
    public static final int BLANK = 0;//空白日期
    public static final int USELESS = 1;//不可选的日期
    public static final int USEFUL = 2;//可选的日期

    public String date;
    public int Year;
    public int Month;
    public int Day;
    public boolean hasRoute;//是否有路线数据
    public boolean isToday;//是否为选中的一天
    /**
     * Starts as USEFUL; the calendar sets BLANK or USELESS itself.
     */
    public int dateType;

    public DateModel() {
        dateType = USEFUL;
        hasRoute = false;
        isToday = false;
    }
}
