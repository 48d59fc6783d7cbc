/*
 * Response model extending BaseModel; ExtraData nests battery samples by month, then by day, and
 * each day holds an average sample and hourly samples.
 */
package cn.solbetix.statistics.data.remote.model;

import cn.solbetix.base.base.BaseModel;

import java.util.List;

public class BatteryModel extends BaseModel {

    public ExtraDataBean ExtraData;

    public static class ExtraDataBean {

        public int TerId;
        public String IMEI;
        /**
         * The latest sample, kept apart from the month and day breakdown.
         */
        public Battery LastData;
        public List<MonthDataBean> MonthData;

        public static class MonthDataBean {

            public String TimeFlag;
            public List<DayDataBean> DayData;

            public static class DayDataBean {

                public String TimeFlag;
                public Battery AvgData;
                public List<Battery> HourData;
            }
        }
    }
}
