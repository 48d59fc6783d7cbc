/*
 * Registers a CC component that opens the live player: the "videoplayer_live" action takes the
 * selected Device from the call's parameters and starts PlayerActivity with it under the same key.
 * Every call, including unknown actions, is answered with a success result.
 */
package cn.solbetix.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.solbetix.base.bean.Device;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

public class ComponentVideoPlayer implements IComponent {
    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext().getApplicationContext();
        String actionName = cc.getActionName();
        switch (actionName) {
            case "videoplayer_live":
                Device device = (Device) cc.getParamItem("map_key_selected_device");
                Intent intent = new Intent(context, PlayerActivity.class);
                // An application context is not an Activity, so the new-task flag is added and
                // startActivity can work outside an activity stack.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("map_key_selected_device", device);
                context.startActivity(intent);
                break;
        }


        // The result is sent before returning false, so CC has no pending asynchronous answer for
        // this call.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getName() {
        return "component_videoplayer";
    }
}
