/*
 * Handles map_open_route by launching RouteActivity with the selected Device, then reporting
 * success; unlike the other openers here, the device is forwarded without a null check.
 */
package cn.solbetix.map.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.solbetix.base.bean.Device;
import cn.solbetix.map.ui.RouteActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class OpenRoute implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Device device = (Device) cc.getParamItem("map_key_selected_device");

        Intent intent = new Intent(context, RouteActivity.class);
        intent.putExtra("map_key_selected_device", device);
        // NEW_TASK is added only when starting from a non-Activity context such as the application
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getActionName() {
        return "map_open_route";
    }
}
