/*
 * Serves the single action update_check_and_update of component_update. It reads this app's
 * versionName and sends it with the package name in a VersionRequest, and it answers the caller
 * with success right away while the request runs. When the reply has Code 1 and a VerNo higher
 * than the installed one, UpdateActivity starts with the VersBean under update_bean; otherwise
 * nothing is shown.
 */
package cn.solbetix.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.VersBean;
import cn.solbetix.update.data.VersionRequest;
import cn.solbetix.update.ui.UpdateActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The update check: asks the server for the newest version and, when it is newer than this one,
 * opens UpdateActivity with it. update_key_auto_check (the only form the callers use) checks quietly.
 */
public class ComponentUpdate implements IComponent {

    @Override
    public String getName() {
        return "component_update";
    }

    @Override
    public boolean onCall(final CC cc) {
        // Any other action name gets an error result, and no check is made.
        if (!"update_check_and_update".equals(cc.getActionName())) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("unknown action " + cc.getActionName()));
            return false;
        }
        final Context context = cc.getContext();
        final String current;
        try {
            // The installed package's versionName is what the server reply is compared against; if
            // the lookup fails, the call ends with an error result.
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            CC.sendCCResult(cc.getCallId(), CCResult.error(e.getMessage()));
            return false;
        }
        VersionRequest request = new VersionRequest();
        request.addParams("AppId", context.getPackageName());
        request.addParams("VerNo", current);
        // No observeOn is applied here, so the consumers run on whatever thread the request emits
        // on.
        request.request()
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<BaseModel<VersBean>>() {
                    @Override
                    public void accept(BaseModel<VersBean> model) {
                        boolean newer = model.Code == 1 && model.Data != null
                                && compareVersion(model.Data.VerNo, current) > 0;
                        if (newer) {
                            Intent intent = new Intent(context, UpdateActivity.class);
                            intent.putExtra("update_bean", model.Data);
                            // Starting an activity from a context that is not an Activity requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            if (!(context instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // The check is quiet: a failed request simply offers no update.
                    }
                });
        // The callers wait on the main thread, so they are answered at once and the check goes on.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // false tells CC that the result has already been sent above.
        return false;
    }

    /**
     * Compares dotted version numbers part by part ("1.0.10" is newer than "1.0.9").
     */
    static int compareVersion(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i].replaceAll("\\D", "0")) : 0;
            int r = i < right.length ? Integer.parseInt(right[i].replaceAll("\\D", "0")) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }
}
