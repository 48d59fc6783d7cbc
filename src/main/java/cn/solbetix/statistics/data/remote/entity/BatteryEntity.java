/*
 * Plain holder for one battery reading: charge, voltage, temperature and its date labels.
 */
package cn.solbetix.statistics.data.remote.entity;

public class BatteryEntity {
    public String tradeDate;
    public double batteryValue;
    public double voltageValue;
    public double tempValue;
    public String tradeDateForWeek;
}
