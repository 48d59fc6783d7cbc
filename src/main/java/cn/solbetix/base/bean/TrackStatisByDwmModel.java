/*
 * Holds one trip record for a device, with start and end times and coordinates, summary numbers
 * and a list of CarParaInfosBean readings; it has no behaviour.
 */
package cn.solbetix.base.bean;

import java.util.List;

/**
 * 描述：轨迹单次行程
 */
public class TrackStatisByDwmModel {

    public long II;
    public String TN;
    public String Icon;
    public int RS;
    public int TT;
    public String StartTime;
    public double StartLongitude;
    public double StartLatitude;
    public String EndTime;
    public double EndLongitude;
    public double EndLatitude;
    public int TD;
    public double AS;
    public int TrackCount;
    public double FO;
    public double TM;
    public List<CarParaInfosBean> CarParaInfos;

    /**
     * An inner, non-static class, so each instance keeps a reference to an enclosing
     * TrackStatisByDwmModel and can only be created through one.
     */
    public class CarParaInfosBean {

        public int GpsRate;
        public int GsmRate;
        public double Speed;
        public int DateNum;
        public double RemainOil;
        public double OutVoltage;
        public double CoolantTemp;
        public double Distance;
    }
}
