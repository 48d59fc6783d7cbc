/*
 * Handles cross-component calls for the OBD module. For the "device_open_obd" action it reads the
 * selected Device from the call parameters and, if one is present, opens OBDV5Activity with that
 * device as an extra. Every call gets a success result back, whatever the action and whether or
 * not a device was found.
 */
package cn.solbetix.obd;

import android.content.Context;
import android.content.Intent;

import cn.solbetix.base.bean.Device;
import cn.solbetix.obd.ui.OBDV5Activity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * OBD组件，通过CC调用打开OBD页面
 */
public class ComponentOBD implements IComponent {

    @Override
    public String getName() {
        return "component_obd";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        String actionName = cc.getActionName();
        switch (actionName) {
            case "device_open_obd":
                Device item = (Device) cc.getParamItem("map_key_selected_device");
                if(item != null){
                    Intent intent = new Intent(context, OBDV5Activity.class);
                    intent.putExtra("map_key_selected_device", item);
                    // The context supplied by the call is not guaranteed to be an Activity, and
                    // Android only lets a non-Activity context start an activity when
                    // FLAG_ACTIVITY_NEW_TASK is set.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;
            default:
                break;
        }
        // A success result is sent even when the action is unknown or no device was passed, so
        // callers cannot tell from the result whether the page opened.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // The result has already been sent on the line above, so false tells CC that no result
        // will be sent later.
        return false;
    }


}
