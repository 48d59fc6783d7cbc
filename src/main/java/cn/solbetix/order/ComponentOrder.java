/*
 * Handles CC component calls addressed to "component_order". Its one action posts a JSON command
 * through SendCommandRequest and answers the caller with the server's integer result. The request
 * runs on a computation thread, and its outcome is delivered on the main thread, where the pending
 * call is completed by its call id. Any other action is answered at once with an empty success.
 */
package cn.solbetix.order;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Package Name:cn.solbetix.order
 */

public class ComponentOrder implements IComponent {
    @Override
    public boolean onCall(final CC cc) {
        String actionName = cc.getActionName();
        switch (actionName) {
            case "order_send_command":
                // 获取传递数据
                String json = (String) cc.getParamItem("order_key_command_json");

                SendCommandRequest request = new SendCommandRequest();
                request.addJsonParam(json);
                request.request().subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<BaseModel<Integer>>() {
                            @Override
                            public void accept(BaseModel<Integer> result) throws Exception {
                                // 订单组件 - 设置常规指令; a failed call (no result code) is an error
                                if (result.Code != 1 || result.Data == null) {
                                    CC.sendCCResult(cc.getCallId(), CCResult.error(result.Message));
                                    return;
                                }
                                // Reached only when Code is 1 and Data is non-null; the integer
                                // goes back to the caller under the key order_key_send_result.
                                CC.sendCCResult(cc.getCallId(), CCResult.success("order_key_send_result", result.Data));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.e(throwable.getMessage());
                                CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                            }
                        });
                // True marks the call as asynchronous, so CC waits for one of the sendCCResult
                // calls in the callbacks above instead of finishing now.
                return true;
        }

        // Unknown actions get an empty success, and false means the result has already been sent.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getName() {
        return "component_order";
    }
}
