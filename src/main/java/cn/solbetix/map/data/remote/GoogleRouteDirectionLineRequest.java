/*
 * Calls the Google Directions API and reduces its JSON reply to two values: the first route's
 * encoded overview polyline and the distance of that route's first leg. Parsing uses org.json by
 * hand. When parsing fails, the model keeps whatever fields were set before the failure.
 */
package cn.solbetix.map.data.remote;

import cn.solbetix.base.network.NetRequest;
import cn.solbetix.map.data.remote.model.GoogleRouteDirectionLineModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleRouteDirectionLineRequest extends NetRequest<GoogleRouteDirectionLineModel> {

    @Override
    protected GoogleRouteDirectionLineModel onRequestFinish(String response) {
        GoogleRouteDirectionLineModel model = new GoogleRouteDirectionLineModel();
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray routes = obj.optJSONArray("routes");
            // optJSONArray gives null for a missing "routes" key, so this check skips filling the
            // model instead of throwing.
            if (null != routes && routes.length() > 0) {
                JSONObject route = routes.optJSONObject(0);
                // This object and "distance" are read with opt calls but not null-checked; a
                // missing one throws, the catch below handles it, and the model stays partly
                // filled.
                JSONObject overview_polyline = route.optJSONObject("overview_polyline");
                String points = overview_polyline.optString("points");
                model.overview_polyline = points;
                JSONArray legs = route.optJSONArray("legs");
                if (null != legs && legs.length() > 0) {
                    JSONObject leg = legs.optJSONObject(0);
                    JSONObject distance = leg.optJSONObject("distance");
                    // The numeric distance value, which the Directions API gives in meters, not
                    // the display text.
                    double value = distance.optDouble("value");
                    model.distance = value;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    @Override
    protected GoogleRouteDirectionLineModel onRequestError(int code, String msg) {
        // A failed request yields an empty model with no polyline and the default distance.
        return new GoogleRouteDirectionLineModel();
    }

    @Override
    public String getCompleteUrl() {
        return "https://maps.googleapis.com/maps/api/directions/json";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected String getRequestDiscribe() {
        return "获取google地图导航规划数据";
    }

    @Override
    public String getUrl() {
        return "https://maps.googleapis.com/maps/api/directions/json";
    }
}
