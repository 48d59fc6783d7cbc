package cn.solbetix.map.data.remote.request;

/**
 * Query body for tracks or trips; field names stay capitalised to match the request keys.
 */
public class TrackRequestModel {

    public long IMEI;              //设备IMEI
    public int QueryType;            //查询类型（查询轨迹或历程 “0”：轨迹，“1”：历程）
    public int MapType;              //经纬度坐标类型
    public int[] LocateType;
    public String StartTime;       //查询开始时间
    public String EndTime;         //查询结束时间
    /**
     * A bucket index (0 to 3), not a speed in km/h.
     */
    public int Speed;                // 0（速度＜ 30km/h）， 1（速度＜ 60km/h）， 2（速度＜ 90km/h）， 3（速度＜ 120km/h）
    public int TravelTimes;          //超速路程 “”: 不选；  “0”： 2公里或2分钟；  “1”： 10公里或10分钟；
}
