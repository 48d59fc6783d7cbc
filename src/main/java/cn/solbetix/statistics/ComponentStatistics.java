/*
 * Serves as the statistics component on the CC component bus. onCall reads the action name and its
 * parameters from the call, then either opens one of the statistics screens or runs a remote
 * statistics query. Screen-opening actions copy the selected device, page title or list parameters
 * into Intent extras. The two query actions build a request, subscribe on RxJava's computation
 * scheduler and answer the call later under its call id. Actions that break out of the switch, and
 * unknown actions, get an empty success at once and return false; the others return true and send
 * their result later.
 */
package cn.solbetix.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.StatisticGraphBean;
import cn.solbetix.base.bean.TrackStatisByDwmModel;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.statistics.data.remote.StatisGraphListRequest;
import cn.solbetix.statistics.data.remote.TrackStatisByDwmRequest;
import cn.solbetix.statistics.ui.BatteryActivity;
import cn.solbetix.statistics.ui.MileageStatisticsActivity;
import cn.solbetix.statistics.ui.RunSituationActivity;
import cn.solbetix.statistics.ui.SignListActivity;
import cn.solbetix.statistics.ui.StatisticsActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ComponentStatistics implements IComponent {
    @Override
    public boolean onCall(final CC cc) {
        Context context = cc.getContext();
        // Read for every action, but only the travel and battery cases forward it as an extra.
        final Device device = cc.getParamItem("map_key_selected_device");
        String actionName = cc.getActionName();
        switch (actionName) {
            case "statistics_open_travel": {
                Intent intent = new Intent(context, StatisticsActivity.class);
                // Added unconditionally because the call context may not be an Activity, and
                // starting an Activity from a non-Activity context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("map_key_selected_device", device);
                context.startActivity(intent);
            }
            break;
            case "statistics_open_mileage_stastistics": {
                // Mileage forwards only the page title, not the selected device.
                String pageTitle = cc.getParamItem("page_title");
                Context pageContext = cc.getContext();
                Intent intent = new Intent(pageContext, MileageStatisticsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("page_title", pageTitle);
                pageContext.startActivity(intent);
            }
            break;
            case "statistics_open_battery": {
                Intent intent = new Intent(context, BatteryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("map_key_selected_device", device);
                context.startActivity(intent);
            }
            break;
            case "statistics_open_sign_situation": {
                Context pageContext = cc.getContext();
                String pageTitle = cc.getParamItem("page_title");
                ArrayList<String> valueStr = cc.getParamItem("value_str");
                // Unboxed straight to int, so the caller must put an Integer under "type" or this
                // line throws.
                int type = cc.getParamItem("type");
                Intent intent = new Intent(pageContext, SignListActivity.class);
                // The call id goes to the page. This case returns true without sending a result
                // here, so the CC call stays open until a result is sent under that id.
                intent.putExtra("callId", cc.getCallId());
                intent.putExtra("page_title", pageTitle);
                intent.putExtra("type", type);
                intent.putStringArrayListExtra("value_str", valueStr);
                // The new-task flag is only needed when the context is not an Activity; from an
                // Activity the page opens in the caller's task.
                if (!(pageContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                pageContext.startActivity(intent);
                return true;
            }
            case "statistics_open_run_situation": {
                Context pageContext = cc.getContext();
                String pageTitle = cc.getParamItem("page_title");
                Intent intent = new Intent(pageContext, RunSituationActivity.class);
                intent.putExtra("page_title", pageTitle);
                // Passed on for the same reason as in the sign-situation case, which also returns
                // true without answering here.
                intent.putExtra("callId", cc.getCallId());
                if (!(pageContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                pageContext.startActivity(intent);
                return true;
            }
            case "statistics_get_track_statis_by_dwm": {
                String imei = cc.getParamItem("IMEI");
                String queryTag = cc.getParamItem("QueryTag");
                String date = cc.getParamItem("Date");
                TrackStatisByDwmRequest request = new TrackStatisByDwmRequest();
                request.addParams("IMEI", imei);
                request.addParams("QueryTag", queryTag);
                request.addParams("Date", date);
                // subscribeOn moves the request onto the computation scheduler. No observeOn is
                // applied, so the consumers below run on the emitting thread rather than the main
                // thread.
                request.request()
                        .subscribeOn(Schedulers.computation())
                        .subscribe(new Consumer<BaseModel<TrackStatisByDwmModel>>() {
                            @Override
                            public void accept(BaseModel<TrackStatisByDwmModel> baseModel) throws Exception {
                                // A Code of 1 counts as success, and the whole BaseModel, not just
                                // its payload, goes back under the "statistics_key_track_statis"
                                // key. Any other code becomes an error carrying the server's
                                // Message.
                                if (baseModel.Code == 1) {
                                    CC.sendCCResult(cc.getCallId(), CCResult.success("statistics_key_track_statis", baseModel));
                                } else {
                                    CC.sendCCResult(cc.getCallId(), CCResult.error(baseModel.Message));
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Request or parse failures are logged and turned into an error
                                // result, so the waiting caller is answered on failure as well.
                                LogUtil.e(throwable.getMessage());
                                CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                            }
                        });
                return true;
            }
            // Same pattern as the track query, with an added Fields parameter and a list payload
            // returned under "statistics_key_graph_statis".
            case "statistics_get_statis_graphlist": {
                String imei = cc.getParamItem("IMEI");
                String tag = cc.getParamItem("Tag");
                String date = cc.getParamItem("Date");
                String fields = cc.getParamItem("Fields");
                StatisGraphListRequest request = new StatisGraphListRequest();
                request.addParams("IMEI", imei);
                request.addParams("Tag", tag);
                request.addParams("Date", date);
                request.addParams("Fields", fields);
                request.request()
                        .subscribeOn(Schedulers.computation())
                        .subscribe(new Consumer<BaseModel<List<StatisticGraphBean>>>() {
                            @Override
                            public void accept(BaseModel<List<StatisticGraphBean>> listBaseModel) throws Exception {
                                if (listBaseModel.Code == 1) {
                                    CC.sendCCResult(cc.getCallId(), CCResult.success("statistics_key_graph_statis", listBaseModel));
                                } else {
                                    CC.sendCCResult(cc.getCallId(), CCResult.error(listBaseModel.Message));
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.e(throwable.getMessage());
                                CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                            }
                        });
            }
            // Reached only from the graph-list case, whose block has no return of its own; the
            // track and page cases return inside their blocks.
            return true;
            default:
                break;
        }
        // Travel, mileage, battery and unknown actions end here with an immediate empty success,
        // and returning false tells CC no later result will follow.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getName() {
        // Name that callers use to address this component on the CC bus.
        return "component_statistics";
    }
}
