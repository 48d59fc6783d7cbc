/*
 * Contract for processors: an agreed action name, and a handler whose return value says whether
 * the result is sent later.
 */
package cn.solbetix.device.processor;

import com.billy.cc.core.component.CC;

public interface IActionProcessor {
    /**
     * 被调用
     * 返回true，表示结果稍后异步发送
     * 返回false，表示结果已经发送
     */
    boolean onActionCall(CC cc);

    /**
     * ActionName是调用方和被调用方都知道的
     * 比如A想调用B应用的登录逻辑，只要双方约定好ActionName是"login"就可以了
     */
    String getActionName();
}
