/*
 * Handles map_open_realtime by starting RealtimeActivity for the Device passed under
 * map_key_selected_device, forwarded under the same extra key.
 */
package cn.solbetix.map.processor;

import android.content.Context;
import android.content.Intent;

import cn.solbetix.base.bean.Device;
import cn.solbetix.map.ui.RealtimeActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class OpenRealtime implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Device device = (Device) cc.getParamItem("map_key_selected_device");
        // Without a device no activity starts, yet the call still reports success.
        if (device != null) {
            Intent intent = new Intent(context, RealtimeActivity.class);
            intent.putExtra("map_key_selected_device", device);
            // NEW_TASK is always added so the start also works from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getActionName() {
        return "map_open_realtime";
    }
}
