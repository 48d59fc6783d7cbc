/*
 * Filled by Gson from SignListRequest's reply; any field missing from the reply stays 0 or null.
 */
package cn.solbetix.shouhu.bean;

/**
 * One sample of a vital sign curve; field names match the reply keys.
 */
public class StatisticSignBean {
    public String DT;//时间 (UTC)
    public String BP;//血压 "收缩压/舒张压"
    public double BT;//体温
    public double HR;//心率
    public double BO;//血氧
    public double RR;//呼吸频率
    public int CO;//咳嗽次数
}
