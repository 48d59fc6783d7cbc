/*
 * Holds one route line's total distance and its encoded polyline string.
 */
package cn.solbetix.map.data.remote.model;

public class GoogleRouteDirectionLineModel {
    /**
     * 此线路的总距离
     */
    public double distance;
    /**
     * 编码字符串表示一行路线
     */
    public String overview_polyline;
}
