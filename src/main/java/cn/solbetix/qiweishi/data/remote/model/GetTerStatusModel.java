package cn.solbetix.qiweishi.data.remote.model;

/**
 * Package Name:cn.solbetix.qiweishi.data.remote.model
 * Description: 数据模型
 */

public class GetTerStatusModel {
    /**
     * Fields are public and capitalised to match the JSON keys Gson maps by name.
     */
    public String EnduranceMileage;   //预估剩余行驶里路程(千米)
    public String RemainOilPer;       //燃油剩余百分比
    public String Temp;               //车内部温度。（℃）
    public double OutVoltage;         //负载端电压(单位 V)
    public long IMEI ;                //设备IMEI
}
