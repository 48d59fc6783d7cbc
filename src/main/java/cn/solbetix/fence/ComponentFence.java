/*
 * Handles CC component calls for fences, dispatching on the action name. Two actions open fence
 * screens, and the call gets a success result at once. Three actions send a network request on the
 * computation scheduler and answer later through CC.sendCCResult with the same call id. The
 * selected Device taken from the call parameters is shared state. Fetching or setting a one-key
 * fence stores that fence on the device and returns the same object. Deleting reads the fence id
 * from the device, so device.deviceFence must already be set, for example by one of those two
 * actions.
 */
package cn.solbetix.fence;

import android.content.Context;
import android.content.Intent;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.DeviceFence;
import cn.solbetix.base.bean.MRegionModel;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.fence.data.remote.DeleteOneKeyFenceRequest;
import cn.solbetix.fence.data.remote.GetFenceListByTerIdRequest;
import cn.solbetix.fence.data.remote.SaveOneKeyFenceRequest;
import cn.solbetix.fence.data.remote.request.DeleteFenceModel;
import cn.solbetix.fence.data.remote.request.OneKeyFencModel;
import cn.solbetix.fence.ui.FenceListActivity;
import cn.solbetix.fence.ui.FenceStatisticsActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @description 围栏相关子组件
 */
public class ComponentFence implements IComponent {

    @Override
    public boolean onCall(final CC cc) {
        // The device is read before the switch and cast without a check. Every action except the
        // statistics screen uses it.
        final Device device = (Device) cc.getParamItem("map_key_selected_device");
        switch (cc.getActionName()) {
            case "fence_open_fence_list": {
                final Context context = cc.getContext();
                Intent intent = new Intent(context, FenceListActivity.class);
                intent.putExtra("map_key_selected_device", device);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start when the CC context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // The break leads to the common success result at the end, so the caller is
                // answered as soon as the screen is launched.
                break;
            }
            case "fence_get_fence_by_terid": {
                Map<String, String> params = new HashMap<>();
                params.put("IMEI", device.II + "");
                params.put("MapType", MultilingualUtil.getMapType() + "");
                GetFenceListByTerIdRequest fenceRequest = new GetFenceListByTerIdRequest();
                fenceRequest.addParams(params);
                // The response and error callbacks run on a computation thread, not the main
                // thread.
                fenceRequest.request()
                        .subscribeOn(Schedulers.computation())
                        .subscribe(
                                new Consumer<BaseModel<List<DeviceFence>>>() {
                                    @Override
                                    public void accept(BaseModel<List<DeviceFence>> fenceModel) throws Exception {
                                        // Success needs Code 1 and a non-null Data. Anything else
                                        // is reported as an error with the server message.
                                        if (fenceModel.Code == 1 && fenceModel.Data != null) {
                                            try {
                                                // Fences are scanned in order, and each one visited
                                                // has its MRegion JSON parsed into MRegionS. The
                                                // scan stops at the first fence with OneKey 1 and
                                                // Authorize 1. For [A OneKey 0, B OneKey 1 Authorize
                                                // 0, C OneKey 1 Authorize 1], device.deviceFence
                                                // becomes C, and fences after C are not parsed. If
                                                // none match, deviceFence keeps its earlier value.
                                                for (DeviceFence deviceFence : fenceModel.Data) {
                                                    //取第一个已授权的一键围栏
                                                    deviceFence.MRegionS = new Gson().fromJson(deviceFence.MRegion, MRegionModel.class);
                                                    if (deviceFence.MRegionS != null && deviceFence.MRegionS.OneKey == 1) {
                                                        if(deviceFence.Authorize == 1) {
                                                            device.deviceFence = deviceFence;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }

                                            CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_selected_device", device));
                                        } else {
                                            CC.sendCCResult(cc.getCallId(), CCResult.error(fenceModel.Message));
                                        }
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // Transport errors are logged and passed to the caller as
                                        // an error result with the throwable's message.
                                        LogUtil.e(throwable.getMessage());
                                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                                    }
                                }
                        );
                // Returning true tells CC that the result comes later from the callbacks, so the
                // shared success call at the end is skipped.
                return true;
            }
            case "fence_delete_one_key_fence": {
                DeleteOneKeyFenceRequest deleteOneKeyFenceRequest = new DeleteOneKeyFenceRequest();
                DeleteFenceModel deleteFenceModel = new DeleteFenceModel();
                // Reads the fence id stored on the device by an earlier fetch or set.
                deleteFenceModel.FenceId = device.deviceFence.FenceId;
                deleteFenceModel.IMEI = device.II;
                deleteOneKeyFenceRequest.addJsonParam(new Gson().toJson(deleteFenceModel));
                deleteOneKeyFenceRequest.request()
                        .subscribeOn(Schedulers.computation())
                        .subscribe(
                                new Consumer<BaseModel>() {
                                    @Override
                                    public void accept(BaseModel baseModel) throws Exception {
                                        // On success the caller gets an empty success result. The
                                        // device is not sent back.
                                        if (baseModel.Code == 1) {
                                            CC.sendCCResult(cc.getCallId(), CCResult.success());
                                        } else {
                                            CC.sendCCResult(cc.getCallId(), CCResult.error(baseModel.Message));
                                        }
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                                    }
                                }
                        );
                return true;
            }
            case "fence_set_one_key_fence": {
                SaveOneKeyFenceRequest saveOneKeyFenceRequest = new SaveOneKeyFenceRequest();
                // The one-key fence is centered on the device's current position, sent as a
                // two-element array of device.LO then device.LA.
                double[] mRegion = new double[]{device.LO, device.LA};
                OneKeyFencModel oneKeyFencModel = new OneKeyFencModel();
                oneKeyFencModel.IMEI = device.II;
                oneKeyFencModel.MRegion = mRegion;
                oneKeyFencModel.MapType = MultilingualUtil.getMapType();
                saveOneKeyFenceRequest.addJsonParam(new Gson().toJson(oneKeyFencModel));
                saveOneKeyFenceRequest.request()
                        .subscribeOn(Schedulers.computation())
                        .subscribe(
                                new Consumer<BaseModel<DeviceFence>>() {
                                    @Override
                                    public void accept(BaseModel<DeviceFence> baseModel) throws Exception {
                                        if (baseModel.Code == 1) {
                                            // The returned fence gets its region parsed and is
                                            // attached to the device, so a later delete can find
                                            // its FenceId.
                                            baseModel.Data.MRegionS = new Gson().fromJson(baseModel.Data.MRegion, MRegionModel.class);
                                            device.deviceFence = baseModel.Data;
                                            CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_selected_device", device));
                                        } else {
                                            CC.sendCCResult(cc.getCallId(), CCResult.error(baseModel.Message));
                                        }
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                                    }
                                }
                        );
                return true;
            }

            // This action does not use the device, only the page_title parameter.
            case "fence_open_fence_statistics_list": {
                String pageTitle = (String) cc.getParamItem("page_title");
                Context context = cc.getContext();
                Intent intent = new Intent(context, FenceStatisticsActivity.class);
                intent.putExtra("page_title", pageTitle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
            default:
                break;
        }
        // Reached by the two screen-opening actions and by unknown action names, which all get an
        // empty success result. Returning false marks the result as already sent.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getName() {
        // CC routes calls to this component by this name.
        return "component_fence";
    }
}
