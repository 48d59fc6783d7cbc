/*
 * Carries one mileage statistics record from the OBD mileage statistics response: trip count,
 * duration, distance and average speed, filled by Gson.
 */
package cn.solbetix.obd.data.remote.model;

/**
 * @PackageName : cn.solbetix.obd.data.remote.model
 */

public class OBDDeviceMilStatisticsModel {
    /**
     * TravelTimes : 2
     * TravelDuration : 277
     * TravelMileage : 0.57
     * AvgSpeed : 8.41
     */

    public int TravelTimes;
    public int TravelDuration;
    public double TravelMileage;
    public double AvgSpeed;

}
