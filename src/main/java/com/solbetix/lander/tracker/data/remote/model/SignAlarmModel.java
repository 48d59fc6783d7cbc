/*
 * Holds one vital sign alarm category with its count, name and color as parsed from JSON.
 */
package com.solbetix.lander.tracker.data.remote.model;

/**
 * 个人体征告警
 */
public class SignAlarmModel {
    public int SignStatus;//包含以下属性：1:心率;2:呼吸;3:体温;4:血压;5:蓝牙
    public int Count;
    public String ShowName;
    public int Color;
}
