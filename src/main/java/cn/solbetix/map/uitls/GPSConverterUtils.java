/*
 * Converts a point between two Chinese map coordinate systems with closed-form shifts, returning a
 * new GPS each time; the class has only static methods and keeps no state.
 */
package cn.solbetix.map.uitls;

/**
 * 坐标转换
 * Converts between GCJ-02 (Gaode, Google in China) and BD-09 (Baidu) with the published formulas.
 */
public class GPSConverterUtils {

    /**
     * π scaled by 3000/180; the small sine and cosine corrections use it as their angle factor.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * GCJ-02 to BD-09.
     */
    public static GPS gcj02_To_Bd09(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new GPS(bd_lat, bd_lon);
    }

    /**
     * BD-09 to GCJ-02, the inverse of {@link #gcj02_To_Bd09(double, double)}.
     */
    public static GPS bd09_To_Gcj02(double bd_lat, double bd_lon) {
        // The forward corrections use the unshifted point and these use the shifted one, so a
        // round trip lands close to the start but not exactly on it.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new GPS(gg_lat, gg_lon);
    }
}
