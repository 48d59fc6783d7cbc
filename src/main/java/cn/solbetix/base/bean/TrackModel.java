/*
 * Shapes the payload of a track response. BaseModel is parameterised with DataBean, which holds
 * four summary numbers and three lists: AlarmList, TrackList and TravelList. These classes carry
 * only public fields, with no logic and no parcelling.
 */
package cn.solbetix.base.bean;

import cn.solbetix.base.base.BaseModel;

import java.util.List;

/**
 * 描述：轨迹
 */
public class TrackModel extends BaseModel<TrackModel.DataBean> {


    /**
     * Static nested, so it can be created without a TrackModel instance. A list that was never
     * assigned is null rather than empty.
     */
    public static class DataBean {

        public double TotalMileage;
        public double AvgSpeed;
        public int TrackCount;
        public int Duration;
        public List<AlarmListBean> AlarmList;
        public List<TrackListBean> TrackList;
        public List<TravelListBean> TravelList;

        /**
         * Like AlarmListBean and TrackListBean it is static, so it can be constructed on its own
         * without a DataBean instance.
         */
        public static class TravelListBean {

            public int TID;
            public int PC;
            public int SA;
            public String ST;
            public String ET;
            public double TM;
            public long DU;
            public int RD;
            public double AS;
            public int IT;
            public double SLO;
            public double SLA;
            public double ELO;
            public double ELA;
            public int pno;
        }

        public static class AlarmListBean {

            public String ST;
            public double LO;
            public double LA;
            public int CA;
            public long DU;
            public String AC;
        }

        public static class TrackListBean {

            public double LA;
            public String DIS;
            public String RSD;
            public double LO;
            public String LTD;
            public int LP;
            public int CF;
            public int RS;
            public int DR;
            public double Mileage;
            public double SP;
            public int PR;
            public int LOT;
            public int GPS;
            public int DI;
            public String LT;
            public double TM;
            public int CA;
            public int GSM;
            public int OS;
            public double OV;
            public int TI;
            public int AS;
            public double AL;

            public long TID;

        }
    }
}
