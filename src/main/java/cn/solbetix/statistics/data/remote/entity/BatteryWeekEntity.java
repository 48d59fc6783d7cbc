/*
 * Groups battery readings under one date label; the list starts empty rather than null.
 */
package cn.solbetix.statistics.data.remote.entity;

import java.util.ArrayList;

public class BatteryWeekEntity {
    public String tradeDate;
    public ArrayList<BatteryEntity> mWeekList = new ArrayList<>();
}
