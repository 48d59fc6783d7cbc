package cn.solbetix.obd.data.remote.model;

import java.util.List;

/**
 * @description : 车型品牌实体类
 * @PackageName : cn.solbetix.obd.data.remote.model
 */

public class SecBrandModel {
    /**
     * SeriesId : 27776
     * ObdCode :
     * SeriesName : 奥迪A6
     * BrandId : 1
     * BrandName : 奥迪
     * ModelList : [{"Year":"1998","TypeId":44720,"ObdCode":"欧3","SeriesId":27776,"BrandName":"奥迪","ModelName":"奥迪A6 1998款 A6 2.8 A","BrandId":1},{"Year":"1998","TypeId":44721,"ObdCode":"欧3","SeriesId":27776,"BrandName":"奥迪","ModelName":"奥迪A6 1998款 A6 2.8 B","BrandId":1}]
     */
    // 系列Id
    public int SeriesId;

    // Obd编号
    public String ObdCode;

    // 系列名称
    public String SeriesName;

    // 品牌id
    public int BrandId;

    // 品牌名称
    public String BrandName;

    // 相应系列的车型列表
    public List<ModelsBean> ModelList;

    /**
     * Nested static class so Gson can build each ModelList entry without an outer instance.
     */
    public static class ModelsBean {
        /**
         * Year : 1998
         * TypeId : 44720
         * ObdCode : 欧3
         * SeriesId : 27776
         * BrandName : 奥迪
         * ModelName : 奥迪A6 1998款 A6 2.8 A
         * BrandId : 1
         */

        public String Year;
        public int TypeId;
        public String ObdCode;
        public int SeriesId;
        public String BrandName;
        public String ModelName;
        public int BrandId;
    }
}
