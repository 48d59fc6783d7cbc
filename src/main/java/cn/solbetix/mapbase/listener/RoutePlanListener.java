/*
 * Route planning result: a success flag and the route distance as a double.
 */
package cn.solbetix.mapbase.listener;

public interface RoutePlanListener {
    void routePlanResult(boolean flag,double distance);
}
