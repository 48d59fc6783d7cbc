/*
 * Contract for one named action: getActionName gives its key, onActionCall handles it.
 */
package cn.solbetix.map.processor;

import com.billy.cc.core.component.CC;

public interface IActionProcessor {
    boolean onActionCall(CC cc);

    String getActionName();
}
