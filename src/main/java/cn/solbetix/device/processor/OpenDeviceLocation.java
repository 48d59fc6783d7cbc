/*
 * Opens the device location screen with a page title and the call id, then returns true without
 * sending a result, so the answer must come later under that id.
 */
package cn.solbetix.device.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.solbetix.device.ui.DeviceLocationActivity;

import com.billy.cc.core.component.CC;

public class OpenDeviceLocation implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        String title = (String) cc.getParamItem("page_title");
        Intent i = new Intent(context, DeviceLocationActivity.class);
        i.putExtra("page_title", title);
        i.putExtra("callId", cc.getCallId());
        // The flag is added for contexts that are not an Activity, because they cannot start an
        // activity without it.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);

        return true;
    }

    @Override
    public String getActionName() {
        return "device_open_device_location";
    }
}
