package com.solbetix.lander.tracker.data.remote.model;

import cn.solbetix.base.base.BaseModel;

import java.util.List;

/**
 * Alarm statistics response: a BaseModel whose payload lists per-alarm entries.
 */
public class AlarmStatisticsModel extends BaseModel<List<AlarmStatisticsModel.AlarmDateBean>> {
    public static class AlarmDateBean {

        /**
         * Static, so a single total is shared by every entry; it starts at zero.
         */
        public static double total = 0;
        public String ShowName;//告警名称
        public int Count;//告警数量
        public String Color;//告警颜色
        public double Rate;//告警占比
    }
}
