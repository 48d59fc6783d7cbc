/*
 * Answers the map_get_agent_map_fragment action with a new MainMapFragment under
 * map_key_agent_fragment; it reads no parameters and sends the result before returning false.
 */
package cn.solbetix.map.processor;

import cn.solbetix.map.ui.MainMapFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class GetMainMapFragment implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        MainMapFragment mainMapFragment = new MainMapFragment();
        CC.sendCCResult(cc.getCallId(),CCResult.success("map_key_agent_fragment",mainMapFragment));
        return false;
    }

    @Override
    public String getActionName() {
        return "map_get_agent_map_fragment";
    }
}
