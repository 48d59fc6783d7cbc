package cn.solbetix.statistics.data.remote.model;

public class MileageModel {

    /**
     * H defaults to "0" and M to 0, so an empty entry still has a label and a value.
     */
    public String H = "0"; //标签
    public double M = 0; //里程
    public int C; //次数
    public double FO; //油耗
    public long D; //时长

}
