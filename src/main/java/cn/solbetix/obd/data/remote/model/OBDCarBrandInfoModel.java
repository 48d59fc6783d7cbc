package cn.solbetix.obd.data.remote.model;

/**
 * @description : OBD 品牌车型接口返回对象
 * @PackageName : cn.solbetix.obd.data.remote.model
 */

public class OBDCarBrandInfoModel {
    /**
     * DictId : 10001
     * Value : 0
     * Text : 全部
     */
    public String DictId;
    /**
     * Value and Text are kept as strings, so a numeric dictionary value arrives as text rather
     * than a number.
     */
    public String Value;
    public String Text;
}
