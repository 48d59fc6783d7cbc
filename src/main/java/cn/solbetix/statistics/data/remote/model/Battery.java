/*
 * Flat record of one battery sample with hour, time labels, mileage life, charge, voltage and
 * temperature.
 */
package cn.solbetix.statistics.data.remote.model;

public class Battery {

    public int Hour;
    public String TimeFlag;
    public String CreateTime;
    public double MileageLife;
    public double Battery;
    public double Voltage;
    public double Temp;

    public String WeekS;
}
