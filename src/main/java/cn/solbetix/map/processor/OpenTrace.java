/*
 * Handles map_open_trace by launching TraceActivity for the Device under map_key_selected_device
 * and reporting success, or reporting the error "device is null" without launching anything when
 * it is absent.
 */
package cn.solbetix.map.processor;

import android.content.Context;
import android.content.Intent;

import cn.solbetix.base.bean.Device;
import cn.solbetix.map.ui.TraceActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class OpenTrace implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Device device = (Device) cc.getParamItem("map_key_selected_device");
        if (device != null) {
            Intent intent = new Intent(context, TraceActivity.class);
            intent.putExtra("map_key_selected_device", device);
            // NEW_TASK is added whatever the context type, so a non-Activity context can also
            // start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            CC.sendCCResult(cc.getCallId(), CCResult.success());
        } else {
            CC.sendCCResult(cc.getCallId(), CCResult.error("device is null"));
        }

        return false;
    }

    @Override
    public String getActionName() {
        return "map_open_trace";
    }
}
