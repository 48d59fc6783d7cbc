/*
 * Handles map_open_trail_replay by starting TrailReplayActivity with the selected Device plus a
 * trail mode and its time string, all forwarded under their incoming keys. A missing device ends
 * the call with an error before anything starts.
 */
package cn.solbetix.map.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.solbetix.base.bean.Device;
import cn.solbetix.map.ui.TrailReplayActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class OpenTrailReplay implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, TrailReplayActivity.class);
        Device device = (Device) cc.getParamItem("map_key_selected_device");

        if (device == null) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("device is null"));
            return false;
        }

        intent.putExtra("map_key_selected_device", device);

        // The mode defaults to 0 when absent; the time string may be null and is put into the
        // intent as it is.
        int trailModel = cc.getParamItem("map_key_trail_model", 0);
        String trailModelTime = cc.getParamItem("map_key_trail_model_time");

        intent.putExtra("map_key_trail_model", trailModel);
        intent.putExtra("map_key_trail_model_time", trailModelTime);

        // NEW_TASK is added only for non-Activity contexts.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getActionName() {
        return "map_open_trail_replay";
    }
}
