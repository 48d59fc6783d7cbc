package cn.solbetix.map.data.remote.model;

/**
 * One trip in a track list. Times are strings; durations are in minutes, distance in km, altitude
 * in metres.
 */
public class RouteModel {
    public long TID;                            //轨迹id
    public String ST;                           //开始时间
    public String ET;                           //结束时间
    public String startAdr;                     //起始地点
    public String endAdr;                       //结束地点
    /**
     * Driving duration excludes IT, so a trip can have both DU and IT non-zero.
     */
    public int DU;                              //持续时间  分钟
    public int IT;                              //空闲时间 单位:分钟
    /**
     * Shown with AS; for example 30 km in 60 minutes gives 30 km/h.
     */
    public double TM;                           //总里程 千米
    public double AS;                           //平均速度 km/h
    public int SA;                              //起始海拔（单位：米/m）
    public int EA;                              //结束海拔（单位：米/m）
    public double SLA;                          //开始纬度
    public double SLO;                          //开始经度
    public double ELA;                          //结束纬度
    public double ELO;                          //结束经度
}
