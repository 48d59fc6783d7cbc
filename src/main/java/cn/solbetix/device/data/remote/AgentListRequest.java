/*
 * Reads the agent-list body with org.json and copies each element of its "Data" array into a new
 * AgentModel. Both paths return a list and never null: an invalid body or a failed request yields
 * an empty list.
 */
package cn.solbetix.device.data.remote;

import cn.solbetix.base.network.NetRequest;
import cn.solbetix.device.data.remote.model.AgentModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentListRequest extends NetRequest<List<AgentModel>> {

  @Override protected List<AgentModel> onRequestFinish(String data) {

    // The list is created before the try block so the catch can still return it; only the
    // JSONObject constructor throws here, so a JSONException always leaves it empty.
    List<AgentModel> list = new ArrayList<>();

    try {
      JSONObject json = new JSONObject(data);
      // A response without a "Data" array leaves array null, and the loop is then skipped so
      // the caller gets an empty list.
      JSONArray array = json.optJSONArray("Data");
      for (int i = 0; array != null && i < array.length(); i++) {
        JSONObject object = array.optJSONObject(i);
        AgentModel agent = new AgentModel();
        // The opt getters give 0 or an empty string when a key is absent, so a missing field never
        // stops the loop.
        agent.AgentID = object.optInt("AID");
        agent.ParentID = object.optInt("PID");
        agent.AgentName = object.optString("AN");
        agent.AgentLevel = object.optInt("AL");
        agent.TerOnlineCount = object.optInt("TOC");
        agent.TerAllCount = object.optInt("TAC");
        list.add(agent);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return list;
  }

  @Override protected List<AgentModel> onRequestError(int code, String msg) {
    return new ArrayList<>();
  }

  @Override public int getHttpMethod() {
    return 1;
  }

  @Override protected String getRequestDiscribe() {
    return "3.7 查询代理商列表";
  }

  @Override public String getUrl() {
    return "UserService/v1.0/Agent/GetAll";
  }
}
