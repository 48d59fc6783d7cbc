/*
 * Serializable calendar cell holding a date label string, a 90-day flag and a has-route flag.
 */
package cn.solbetix.statistics.data.remote.entity;

import java.io.Serializable;

/**
 * Every field has an initial value (0, empty string, false), so a newly built cell holds no nulls.
 */
public class RouteCalendarEntity implements Serializable {


    /*----------是否在90天范围内----------*/

    private int isIncludeIn90Days = 0;

    public int getIsIncludeIn90Days() {
        return isIncludeIn90Days;
    }

    /**
     * The 90-day flag is an int, not a boolean; the shown code only gives it a default of 0.
     */
    public void setIsIncludeIn90Days(int isIncludeIn90Days) {
        this.isIncludeIn90Days = isIncludeIn90Days;
    }

    /*----------字符串类型的日期标签----------*/

    private String calendarDate = "";

    public String getCalendarDate() {
        return calendarDate;
    }

    public void setCalendarDate(String calendarDate) {
        this.calendarDate = calendarDate;
    }

    /*----------是否含有路线----------*/

    private boolean isHaveRoute = false;

    public boolean isHaveRoute() {
        return isHaveRoute;
    }

    /**
     * The setter drops the "is" prefix, so it pairs with isHaveRoute as a JavaBeans boolean
     * property.
     */
    public void setHaveRoute(boolean haveRoute) {
        isHaveRoute = haveRoute;
    }

}
