/*
 * Mileage record for a period: year, month, date strings, a maximum, and four sums that start at
 * zero.
 */
package cn.solbetix.statistics.data.remote.model;

public class MeleageModel {

    public int TimeMonth;
    public int TimeYear;
    public double MaxMileages;
    public int TimeNumber;
    public String StrngDate;
    public String NowDate;

    public String StartDate;
    public String EndDate;

    public int SumInterval = 0;
    public double SumAvgSpeed = 0;
    public int SumCount = 0;
    public double SumTotalMileage = 0;
}
