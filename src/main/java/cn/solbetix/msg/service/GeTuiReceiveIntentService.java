/*
 * Handles push SDK callbacks. A transmitted alarm payload is checked against the signed-in user,
 * normalised, and stored as unread. The client id the SDK assigns is bound to the user on the
 * server. Handling an alarm also increments the per-user new-alarm count in preferences and asks
 * the message components to refresh. The other callbacks only log or do nothing.
 */
package cn.solbetix.msg.service;

import android.content.Context;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.msg.data.MsgRepository;
import cn.solbetix.msg.data.local.Alarm;
import cn.solbetix.msg.data.remote.BindGetuiRequest;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class GeTuiReceiveIntentService extends GTIntentService {

    /**
     * A single Gson instance is shared by the payload parser and the parser for the bind reply.
     */
    private Gson gson = new Gson();

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * 接收服务器消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // Payloads that arrive while no user is signed in are dropped rather than stored.
        User mUser = (User) CC.obtainBuilder("component_user")
                .setActionName("user_get_user")
                .build()
                .call().getDataItem("user_key_user");
        if (mUser == null)
            return;

        // The payload bytes are decoded with the platform default charset.
        String data = new String(msg.getPayload());
        // 解析消息
        Alarm mAlarm = gson.fromJson(data, Alarm.class);
        // Alarms addressed to a different user id are ignored.
        if (mUser.UserId != mAlarm.UserId) {
            return;
        }
        // 按告警码归类: LLK开头且C结尾归为LLKC, 其余LLK开头归为LLK, GGG开头归为GGG
        if (mAlarm.AlarmCode.startsWith("LLK") && mAlarm.AlarmCode.endsWith("C")) {
            mAlarm.AlarmCode = "LLKC";
        } else if (mAlarm.AlarmCode.startsWith("LLK")) {
            mAlarm.AlarmCode = "LLK";
        } else if (mAlarm.AlarmCode.startsWith("GGG")) {
            mAlarm.AlarmCode = "GGG";
        }
        // Stored in the same "yyyy-MM-dd HH:mm:ss" form as the alarms fetched from the server, so
        // the list sorts them together.
        mAlarm.AlarmTime = mAlarm.AlarmTime.substring(0, 19).replace("T", " ");

        // 记录新消息
        int countD = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0) + 1;
        // Incremented by one per push. The polling service overwrites this same key with the
        // server's count when it gets a positive number.
        SPUtil.putInt(mUser.UserId + "new_alarm_count", countD);
        // 记录未读
        mAlarm.read = false;
        // 存放到数据库
        MsgRepository repository = new MsgRepository(context, "" + mAlarm.UserId);
        // The repository is built with the alarm's user id, which the check above required to
        // equal the signed-in user's id.
        repository.insertAlarm(mAlarm);

        // These are the same two refresh calls the polling service makes, asking the count and
        // list components to reload.
        CC.obtainBuilder("component_dynamic_main_msg")
                .setActionName("dynamic_main_msg_receive_msg_count")
                .build()
                .call();
        CC.obtainBuilder("component_dynamic_msg_list")
                .setActionName("dynamic_msg_list_refresh_list")
                .build()
                .call();

    }

    /**
     * 接收到ClientId 绑定到自己的服务器
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.e("onReceiveClientId -> clientid = " + clientid);
        // An empty device token is sent, so only the client id identifies this device in the bind.
        this.bind(clientid, "");

    }

    /**
     * Allows exactly one automatic retry per service instance after a reply that is not a success.
     */
    private boolean bindOnece = true;

    private void bind(final String clientid, String devickToken) {
        User mUser = (User) CC.obtainBuilder("component_user")
                .setActionName("user_get_user")
                .build()
                .call().getDataItem("user_key_user");
        if (mUser == null)
            return;
        // 网络请求 绑定个人用户
        BindGetuiRequest mRequest = new BindGetuiRequest();
        Map<String, String> map = new HashMap<>();
        map.put("UserId", "" + mUser.UserId);
        map.put("ClientId", clientid);
        map.put("PushToken", devickToken);
        map.put("Account", mUser.UserAccount);
        mRequest.addParams(map);
        // Sent without waiting, so this method returns before the bind completes and the reply is
        // handled on another thread.
        mRequest
                .request()
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        BaseModel baseModel = gson.fromJson(s, BaseModel.class);
                        // Code 1 means success. The first failure clears the flag and retries once
                        // with the same client id. Later failures match neither branch and are
                        // dropped silently.
                        if (baseModel.Code != 1 && bindOnece) {
                            bindOnece = false;
                            bind(clientid, "");
                            LogUtil.e("绑定失败 " + clientid);
                        } else if (baseModel.Code == 1) {
                            LogUtil.e("绑定成功 " + clientid);
                            // The client id is saved under a global key, not a per-user one.
                            SPUtil.putString("clientID", clientid);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network errors are only logged and do not use up the retry.
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }

    /**
     * 在线状态变化
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        // The online state is only logged. Command results are also only logged, and the
        // notification and pid callbacks do nothing.
        LogUtil.e("个推-onReceiveOnlineState -> " + online);
    }

    /**
     * 命令回执
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMsg) {
        LogUtil.e("onReceiveCommandResult -> " + cmdMsg);
    }

    /**
     * 通知消息到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    /**
     * 点击通知视图
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {

    }


    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }
}
