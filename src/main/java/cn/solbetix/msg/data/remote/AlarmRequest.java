/*
 * Network request for a page of one user's alarms. It parses the JSON reply directly into
 * AlarmModel, so no TypeToken is needed.
 */
package cn.solbetix.msg.data.remote;

import cn.solbetix.base.network.NetRequest;
import cn.solbetix.msg.data.remote.model.AlarmModel;

public class AlarmRequest extends NetRequest<AlarmModel> {
    @Override
    protected AlarmModel onRequestFinish(String response) {
        return gson.fromJson(response, AlarmModel.class);
    }

    @Override
    protected AlarmModel onRequestError(int code, String message) {
        // On failure it returns an empty model that carries only the message, so Code keeps its
        // default and Data stays null.
        AlarmModel model = new AlarmModel();
        model.Message = message;
        return model;
    }

    @Override
    public int getHttpMethod() {
        // The value 1 selects the HTTP method used by the NetRequest base class, as every request
        // shown here does.
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "6.4 查询告警内容";
    }

    @Override
    public String getUrl() {
        return "AlarmService/v1.0/Alarm/PagingByUserId";
    }
}
