/*
 * Handles calls that the CC component framework routes to the name "component_record". The one
 * known action opens RecordActivity and passes along the selected Device. Every call, known or
 * not, is answered with a success result.
 */
package cn.solbetix.record;

import android.content.Context;
import android.content.Intent;

import cn.solbetix.base.bean.Device;
import cn.solbetix.record.ui.RecordActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

public class ComponentRecord implements IComponent {
    @Override
    public String getName() {
        return "component_record";
    }

    @Override
    public boolean onCall(CC cc) {
        String actionName = cc.getActionName();
        // A switch on a String throws NullPointerException if the action name is null. Any action
        // other than "recode_open_recode" skips the switch and still gets the success reply below.
        switch (actionName) {
            // 打开录音页面
            case "recode_open_recode": {
                Context context = cc.getContext();
                Device selectedDevice = (Device) cc.getParamItem("map_key_selected_device");
                Intent intent = new Intent(context,RecordActivity.class);
                intent.putExtra("map_key_selected_device",selectedDevice);
                // The context from CC need not be an Activity, and Android requires this flag to
                // start an activity from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
