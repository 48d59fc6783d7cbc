/*
 * Opens DeviceInfoShouHuActivity for the selected device and answers the call with success
 * immediately, and false tells the caller the result is already sent.
 */
package cn.solbetix.device.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.solbetix.base.bean.Device;
import cn.solbetix.device.ui.DeviceInfoShouHuActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class OpenDeviceInfoShouHu implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Device user = (Device) cc.getParamItem("map_key_selected_device");
        Intent i = new Intent(context, DeviceInfoShouHuActivity.class);
        // A context that is not an Activity cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The device is passed on under the key it arrived with.
        i.putExtra("map_key_selected_device", user);
        context.startActivity(i);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getActionName() {
        return "device_open_device_info_shouhu";
    }
}
