/*
 * Opens the ShouHu main screen when the component bus routes the "shouhu_open_main_page" action
 * here. It forwards the caller's is_auto_login flag, which is false when the caller leaves it out.
 */
package cn.solbetix.shouhu;

import android.content.Context;
import android.content.Intent;

import cn.solbetix.shouhu.ui.ShouHuMainActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

public class ComponentShouHu implements IComponent {

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        String actionName = cc.getActionName();

        switch (actionName) {
            case "shouhu_open_main_page":
                boolean isAutoLogin = cc.getParamItem("is_auto_login", false);
                Intent intent = new Intent(context, ShouHuMainActivity.class);
                intent.putExtra("is_auto_login", isAutoLogin);
                // This flag is needed because the CC context need not be an Activity, and a
                // non-Activity context can only start an activity in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }

        // A success result is sent for every action, including ones the switch does not recognise.
        CC.sendCCResult(cc.getCallId(), CCResult.success());

        // the result has already been sent above
        return false;
    }

    @Override
    public String getName() {
        return "component_shouhu";
    }
}
