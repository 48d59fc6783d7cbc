/*
 * Opens the device search screen with only the call id, and returns true without answering, so the
 * call stays open for a later result under that id.
 */
package cn.solbetix.device.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.solbetix.device.ui.SearchActivity;

import com.billy.cc.core.component.CC;

public class OpenDeviceSearch implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Intent i = new Intent(context, SearchActivity.class);
        i.putExtra("callId", cc.getCallId());
        // The new-task flag is needed only when the context is not an Activity.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);

        return true;
    }

    @Override
    public String getActionName() {
        return "device_open_device_search";
    }
}
