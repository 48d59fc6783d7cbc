/*
 * Handles CC calls addressed to "component_qiweishi" by opening QiweishiMainActivity and
 * forwarding the is_auto_login flag as an intent extra. Every call, whether its action is known or
 * not, is answered synchronously with an empty success.
 */
package cn.solbetix.qiweishi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.solbetix.qiweishi.ui.QiweishiMainActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * Package Name:cn.solbetix.qiweishi
 */

public class ComponentQiweishi implements IComponent {
    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        switch (cc.getActionName()) {
            case "qiweishi_open_main_page":
                boolean isAutoLogin = cc.getParamItem("is_auto_login", false);
                Intent intent = new Intent(context, QiweishiMainActivity.class);
                // Starting an activity from a non-Activity context, such as the Application,
                // requires FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own task.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("is_auto_login", isAutoLogin);
                context.startActivity(intent);
                break;
        }

        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getName() {
        return "component_qiweishi";
    }
}
