package com.solbetix.lander.tracker.data.remote.model;

/**
 * 车辆状态
 */
public class VehicleStatisModel {
    /**
     * RunStatus and Count arrive as strings, so callers must parse them before doing arithmetic.
     */
    public String RunStatus;//包含以下属性：1:行驶; 2:停止; 3:离线告警; 4:所有
    public String Count;//数量
    public String ShowName;
    public double Rate;
    public int Color;
}
