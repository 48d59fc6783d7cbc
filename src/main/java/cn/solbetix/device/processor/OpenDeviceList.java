/*
 * Opens the device list screen with an optional filter condition and leaves the call open. Nothing
 * here sends a result, and the call id travels in the intent so the result can be sent later.
 */
package cn.solbetix.device.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.solbetix.device.ui.DeviceListActivity;

import com.billy.cc.core.component.CC;

public class OpenDeviceList implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();

        // The condition is passed through as is, and it is null when the caller gave none.
        String paramItem = (String) cc.getParamItem("device_key_condition");
        Intent i = new Intent(context, DeviceListActivity.class);
        i.putExtra("callId", cc.getCallId());
        i.putExtra("device_key_condition", paramItem);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
        return true;
    }

    @Override
    public String getActionName() {
        return "device_open_device_list";
    }
}
