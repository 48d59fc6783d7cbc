/*
 * Response model for alarm levels: a BaseModel whose data payload is a list of selectable alarm
 * level entries.
 */
package com.solbetix.lander.tracker.data.remote.model;

import cn.solbetix.base.base.BaseModel;

import java.util.List;

public class AlarmDataModel extends BaseModel<List<AlarmDataModel.AlarmDataBean>> {

    public static class AlarmDataBean {
        public int IsCheck;//是否被选中的:告警等级
        public int AMId;//告警等级Id
        public String AlarmName;//告警等级名称
    }


}
