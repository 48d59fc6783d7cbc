/*
 * Vital-signs status for one wearer: online and wear flags, latest blood pressure, heart rate,
 * oxygen, temperature, respiration and calories, plus timed samples.
 */
package cn.solbetix.statistics.data.remote.model;

import java.util.List;

public class SignStatusModel {

    public String FullName;
    public int RS; //0离线、1在线
    public int WearStatus; //0未佩戴、1已佩戴
    public String BP;//血压
    public double HR;//心率
    public double BO; //血氧
    public double BT; //体温
    public double RR; //呼吸率
    public int CO; //卡路里
    public long IMEI;
    public String FV; //固件版本
    public int PowerRate;

    public List<SignModel> Data;

    /**
     * Non-static inner class, so creating one needs an enclosing SignStatusModel instance.
     */
    public class SignModel {
        public String DT; //时间
        public double HR;
        public double BO;
        public double BT;
        public double RR;
        public int CO;
        public String BP;
    }
}
