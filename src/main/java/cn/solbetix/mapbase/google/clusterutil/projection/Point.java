/*
 * An immutable pair of projected coordinates, set once in the constructor and read through the
 * public fields.
 */
package cn.solbetix.mapbase.google.clusterutil.projection;

/**
 * A point on the projected world square of SphericalMercatorProjection.
 */
public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
