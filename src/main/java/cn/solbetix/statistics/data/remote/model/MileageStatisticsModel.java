/*
 * Response model whose BaseModel payload type is a list of per-device mileage entries, each with
 * name, device id, icon, total mileage and running state.
 */
package cn.solbetix.statistics.data.remote.model;

import cn.solbetix.base.base.BaseModel;

import java.util.List;

public class MileageStatisticsModel extends BaseModel<List<MileageStatisticsModel.MilDateBean>> {

    public List<MilDateBean> MilDateList;

    public static class MilDateBean {

        public String TN; //名称
        public long II; //设备ID
        public String Icon;
        public double TM; //总里程
        public int RS; //运行状态
    }
}
