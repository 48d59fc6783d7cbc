// Stand-in for the in-app navigation engine (component_trace_ytmb), which is not in the tree;
// written for this app. It keeps the route being navigated and draws no guidance.
package cn.solbetix.traceytmb;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * trace_route_plan starts navigating from the start to the end point given as
 * trace_key_latlng "sLat,sLng;eLat,eLng"; trace_reset_end_point moves the end of the route being
 * navigated to trace_key_latlng "lat,lng". A malformed point, or a new end with no route, is an
 * error.
 */
public class ComponentTraceYtmb implements IComponent {
    private static double[] sStart;
    private static double[] sEnd;

    @Override
    public String getName() {
        return "component_trace_ytmb";
    }

    @Override
    public boolean onCall(CC cc) {
        String latlng = cc.getParamItem("trace_key_latlng", "");
        switch (cc.getActionName()) {
            case "trace_route_plan": {
                String[] points = latlng.split(";");
                double[] start = points.length == 2 ? parse(points[0]) : null;
                double[] end = points.length == 2 ? parse(points[1]) : null;
                if (start == null || end == null) {
                    CC.sendCCResult(cc.getCallId(), CCResult.error("bad trace_key_latlng: " + latlng));
                    return false;
                }
                sStart = start;
                sEnd = end;
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            }
            case "trace_reset_end_point": {
                double[] end = parse(latlng);
                if (end == null || sStart == null) {
                    CC.sendCCResult(cc.getCallId(), CCResult.error(end == null
                            ? "bad trace_key_latlng: " + latlng : "no route"));
                    return false;
                }
                sEnd = end;
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            }
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.error("unknown action:" + cc.getActionName()));
                return false;
        }
    }

    private static double[] parse(String point) {
        String[] parts = point.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
