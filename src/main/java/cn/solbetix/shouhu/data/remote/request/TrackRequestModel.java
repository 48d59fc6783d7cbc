/*
 * Public fields only. StartTime and EndTime are text, and LocateType lists the location sources
 * wanted.
 */
package cn.solbetix.shouhu.data.remote.request;

/**
 * Query body for a track; field names stay capitalised to match the request keys.
 */
public class TrackRequestModel {

    public long IMEI;              //设备IMEI
    public int QueryType;          //查询类型 2：按时间段
    public int MapType;            //经纬度坐标类型
    public int[] LocateType;       //定位类型 1 卫星 2 基站 3 WIFI，0 不要
    public String StartTime;       //查询开始时间 (UTC)
    public String EndTime;         //查询结束时间 (UTC)
    public int Speed;
    public int TravelTimes;
}
