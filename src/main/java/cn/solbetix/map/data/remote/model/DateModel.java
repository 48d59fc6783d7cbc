/*
 * Holds one day of a track calendar; dateType takes one of the three constants, and a new instance
 * starts as an in-month day without route data and not today.
 */
package cn.solbetix.map.data.remote.model;

/**
 * 轨迹 日期对象模型
 */
public class DateModel {
    public static final int BLANK = 0;//空白日期
    public static final int USELESS = 1;//本月之外的日期
    public static final int USEFUL = 2;//本月内的日期

    public String date;
    public int Year;
    public int Month;
    public int Day;
    public boolean hasRoute;//是否有路线数据
    public boolean isToday;//是否为当天
    public int dateType;

    public DateModel() {
        dateType = USEFUL;
        hasRoute = false;
        isToday = false;
    }
}
