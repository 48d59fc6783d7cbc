/*
 * Handles CC component calls addressed to "component_app". One action builds a location fragment
 * of the requested type and returns it in the result. Another starts MainActivity and carries the
 * auto-login flag. Each call sends exactly one result through sendCCResult and then returns false,
 * which tells CC the result has already been sent.
 */
package com.solbetix.lander.tracker;

import android.content.Context;
import android.content.Intent;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.solbetix.lander.tracker.ui.LocationFragment;
import com.solbetix.lander.tracker.ui.MainActivity;

public class ComponentApp implements IComponent{

    @Override
    public boolean onCall(CC cc) {
        String actionName = cc.getActionName();
        Context context = cc.getContext();
        switch (actionName) {
            case "app_get_location_fragment":
                // A missing type parameter defaults to 0.
                Integer type = cc.getParamItem("user_key_main_fragment_type", Integer.valueOf(0));
                LocationFragment homeFragment = new LocationFragment();
                homeFragment.setType(type);
                CC.sendCCResult(cc.getCallId(), CCResult.success("app_key_location_fragment", homeFragment));
                // Returns early so that the generic empty success at the end is not sent as a
                // second result for the same call.
                return false;
            case "app_open_main":
                boolean isAutoLogin = cc.getParamItem("is_auto_login", Boolean.valueOf(false)).booleanValue();
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("is_auto_login", isAutoLogin);
                      // NEW_TASK allows the start even when the caller's context is not an
                      // Activity.
                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }
        // Unknown action names also reach this line and get an empty success result.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getName() {
        return "component_app";
    }
}
