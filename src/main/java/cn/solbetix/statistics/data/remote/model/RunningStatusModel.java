/*
 * Per-device running summary with mileage, fuel, speed, driving, parking and overtime figures,
 * plus a list of vehicle parameter samples.
 */
package cn.solbetix.statistics.data.remote.model;

import java.util.List;

public class RunningStatusModel {

    public long II; //设备ID
    public String TN; //名称
    public int RS; //运行状态
    public String Icon;
    public double TM; //总里程
    public double FO; //油耗
    public double AS; //平均速度
    public int TT; //行驶时间
    public int ST; //停车次数
    public int SD; //停车时长
    public int OD; //超时时长
    public int TD; //总时长
    public List<CarParaInfosBean> CarParaInfos;

    /**
     * Non-static inner class, so code outside needs an enclosing RunningStatusModel instance to
     * create one with new.
     */
    public class CarParaInfosBean {

        public int DateNum;
        public double Battery;
        public double OutVoltage;
        public double Speed;
        public int CoordArea;
        public double Distance;
        public double CoolantTemp;
        public int GsmRate;
        public int GpsRate;
        public double RemainOil;
    }
}
