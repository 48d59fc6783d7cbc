package cn.solbetix.statistics.data.remote.model;

/**
 * TDD holds the same total duration as TD, as text.
 */
public class StatisticsModel {

    public long II; //设备ID
    public int TT; //行驶时间
    public int TD; //总时长
    public double TM; //总里程
    public double AS; //平均速度
    public double FO; //油耗
    public String DT; //日期
    public String TDD; //总时长文本
}
