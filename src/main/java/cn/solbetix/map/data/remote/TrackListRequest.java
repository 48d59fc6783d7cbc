/*
 * Sends a track query to the location service and maps the JSON reply onto a TrackModel with Gson.
 */
package cn.solbetix.map.data.remote;

import cn.solbetix.base.bean.TrackModel;
import cn.solbetix.base.network.NetRequest;

public class TrackListRequest extends NetRequest<TrackModel> {

    @Override
    protected TrackModel onRequestFinish(String response) {
        return gson.fromJson(response, TrackModel.class);
    }

    @Override
    protected TrackModel onRequestError(int code, String msg) {
        // The error message is copied into a fresh TrackModel, so callers still receive a model
        // that carries the failure text.
        TrackModel trackModel = new TrackModel();
        trackModel.Message = msg;
        return trackModel;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "5.2 查询设备轨迹";
    }

    @Override
    public String getUrl() {
        return "LocationService/v1.0/Location/TrackList";
    }
}
