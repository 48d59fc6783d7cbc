/*
 * Opens the device details screen for the selected device, answers the call with success at once,
 * and returns false since the result is already sent.
 */
package cn.solbetix.device.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.solbetix.base.bean.Device;
import cn.solbetix.device.ui.DeviceInfoActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class OpenDeviceInfo implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Device user = (Device) cc.getParamItem("map_key_selected_device");
        Intent i = new Intent(context, DeviceInfoActivity.class);
        // An activity started from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK,
        // as when the call carries an application context.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The device goes into the intent under the same key it was read from.
        i.putExtra("map_key_selected_device", user);
        context.startActivity(i);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getActionName() {
        return "device_open_device_info";
    }
}
