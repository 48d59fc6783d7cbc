package cn.solbetix.obd.data.remote.model;

/**
 * @description : 车型实体类
 * @PackageName : cn.solbetix.obd.data.remote.model
 */

public class BrandModel {
    /**
     * Logo : null
     * BrandId : 2
     * Name : AC Schnitzer
     * Country : 德国
     * pinyin : Schnitzer
     */
    // 车辆品牌Id
    public int BrandId;

    // 品牌名称
    public String Name;

    // 国家
    public String Country;

    // 拼音的首字母
    public String pinyin;

    /**
     * Logo is left as a String; the sample response carries null here, so it may stay null after
     * parsing.
     */
    public String Logo;
}
