/*
 * Message component that CC calls by action name. It opens the device message screen and the
 * message settings screen, hands out a message fragment, and starts or stops alarm delivery.
 * Starting checks notification permission and fetches the current user from the user component.
 * Only when a user exists does it start the polling service and the push SDK. Stopping ends both
 * and asks the server to unbind this device's stored push client id. The service intent and a
 * one-shot retry flag live on the component instance, so a stop only stops a service that this
 * same instance started.
 */
package cn.solbetix.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.widget.dialog.DialogSimple;
import cn.solbetix.msg.data.remote.BindGetuiRequest;
import cn.solbetix.msg.service.AlarmPollingService;
import cn.solbetix.msg.service.GeTuiPushService;
import cn.solbetix.msg.service.GeTuiReceiveIntentService;
import cn.solbetix.msg.ui.DeviceMsgActivity;
import cn.solbetix.msg.ui.MessageSettingActivity;
import cn.solbetix.msg.ui.MsgFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息组件
 */
public class ComponentMsg implements IComponent {

    /**
     * Set while the polling service is running.
     */
    Intent serviceIntent;
    /**
     * Allows one repeat of a failed unbind. It is flipped to false on the first failure and never
     * reset, so later failures in this instance are not retried.
     */
    private boolean bindOnece = true;

    @Override
    public String getName() {
        // Name under which callers reach this component through CC.obtainBuilder.
        return "component_msg";
    }

    @Override
    public boolean onCall(CC cc) {
        // Every action answers through CC.sendCCResult before returning false.
        Context context = cc.getContext();
        String methodName = cc.getActionName();
        Intent intent;
        // An action name that matches no case falls through to the plain success result below, so
        // unknown actions are also reported as successful.
        switch (methodName) {
            case "msg_open_device_msg":
                final Device device = (Device) cc.getParamItem("msg_key_selected_device");
                intent = new Intent(context, DeviceMsgActivity.class);
                // NEW_TASK is needed because the context handed in by CC need not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("msg_key_selected_device", device);
                context.startActivity(intent);
                break;
            case "msg_open_device_msg_set":
                intent = new Intent(context, MessageSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case "msg_start_msg_service":
                //检查通知权限
                // Its dialog needs an activity; callers pass none, so the newest screen is used.
                Activity top = BaseActivity.getFirstActivity();
                // Uses the passed context when it already is an Activity, or when no activity is
                // open.
                checkNotify(context instanceof Activity || top == null ? context : top);
                // Synchronous call to the user component; the user comes back under user_key_user
                // and may be null.
                CCResult ccResult = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call();
                User getuiUser = ccResult.getDataItem("user_key_user");
                // Labeled block: breaking out of it when there is no user skips both the polling
                // service and the push setup. The permission check above has already run by then.
                tryAgain:
                {
                    if (getuiUser == null) {
                        break tryAgain;
                    }
                    LogUtil.e("启动轮询 " + getuiUser.AccountType);
                    // Kept in serviceIntent so the stop action can stop this service; a repeated
                    // start replaces the stored intent.
                    serviceIntent = new Intent(context.getApplicationContext(), AlarmPollingService.class);
                    context.getApplicationContext().startService(serviceIntent);
                    // Push stores the alarms it brings in the user's message database and binds
                    // this device's client id.
                    PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GeTuiReceiveIntentService.class);
                    PushManager.getInstance().initialize(context.getApplicationContext(), GeTuiPushService.class);
                }
                break;
            case "msg_stop_msg_service":
                // Polling and push stop together, and this device is unbound on the server while
                // the user is still known.
                if (serviceIntent != null) {
                    LogUtil.e("停止消息轮询");
                    context.stopService(serviceIntent);
                    // Clearing the field makes a second stop skip stopService.
                    serviceIntent = null;
                }
                LogUtil.e("停止个推服务");
                // Push is turned off even when this instance never started a polling service.
                PushManager.getInstance().turnOffPush(context.getApplicationContext());
                undoGetui();
                break;
            case "get_message_fragment":
                MsgFragment messageFragment = new MsgFragment();
                // The fragment type defaults to 0 when the caller passes none.
                messageFragment.setType(cc.getParamItem("user_key_main_fragment_type",0));
                CC.sendCCResult(cc.getCallId(), CCResult.success("msg_key_msg_fragment", messageFragment));
                // Returns early because the fragment result has been sent, so the common success
                // result below is not sent a second time.
                return false;
        }

        //响应成功
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        //同步调用直接返回false
        return false;
    }

    /**
     * Shows a dialog only when notifications are off for this app. Cancel shows a tip toast, and
     * confirm opens the system settings.
     */
    public void checkNotify(final Context context){
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (!manager.areNotificationsEnabled()) {
            // Touching outside the dialog does not dismiss it, so the user answers with one of the
            // two buttons.
            new DialogSimple(context)
                    .setTitle(R.string.notify_permission)
                    .setMessage(R.string.msg_permission_alert)
                    .setNegativeButton(null, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            ToastHelper.showToast(context.getString(R.string.msg_permission_tip));
                        }
                    })
                    .setPositiveButton(null, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            try {
                                // Puts the package and uid under both the android.provider extra
                                // names and the app_package/app_uid keys, so the settings screen
                                // can read whichever set it expects.
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                                intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
                                intent.putExtra("app_package", context.getPackageName());
                                intent.putExtra("app_uid", context.getApplicationInfo().uid);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If the notification settings screen cannot be started, the app
                                // details page for this package opens instead.
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                context.startActivity(intent);
                            }
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .show();

        }
    }

    //解绑推送
    private void undoGetui(){
        // With no stored client id there is nothing to unbind, so no request is sent.
        String getui = SPUtil.getString("clientID","");
        if (getui.isEmpty()){
            return;
        }
        // The user's id and account go into the request; if there is no user, the unbind is
        // skipped.
        User user = (User) CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
        if (user == null){
            return;
        }
        BindGetuiRequest request = new BindGetuiRequest();
        Map<String,String> params = new HashMap<>();
        params.put("UserId",user.UserId + "");
        params.put("ClientId",getui);
        params.put("PushToken","close");
        params.put("Account",user.UserAccount);
        request.addParams(params);
        // Subscribes on the computation scheduler with no observeOn, so both callbacks run on
        // whatever thread delivers the response.
        request.request().subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        BaseModel baseModel = new Gson().fromJson(s,BaseModel.class);
                        // Code 1 counts as success. For example, a first reply with Code 0 while
                        // bindOnece is true flips the flag to false and sends the request once
                        // more. If that second reply is also not 1, neither branch matches and
                        // nothing further happens.
                        if (baseModel.Code != 1 && bindOnece){
                            bindOnece = !bindOnece;
                            undoGetui();
                            LogUtil.e("个推解绑失败");
                        }else if (baseModel.Code == 1){
                            LogUtil.e("个推解绑成功");
                            // Clearing the stored id makes later stops skip the unbind request.
                            SPUtil.putString("clientID","");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request errors are only logged, and the stored client id is kept.
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }

}
