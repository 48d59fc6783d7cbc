/*
 * Handles the map_get_alarm_map_fragment action by building an AlarmMapFragment, passing it the
 * alarm string read from msg_key_latlog, and sending the fragment back under
 * map_key_alarm_fragment before returning false.
 */
package cn.solbetix.map.processor;

import cn.solbetix.map.ui.AlarmMapFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class GetAlarmMapFragment implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        AlarmMapFragment alarmMapFragment = new AlarmMapFragment();
        String alarmInfo = (String) cc.getParamItem("msg_key_latlog");
        alarmMapFragment.setAlarm(alarmInfo);
        CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_alarm_fragment", alarmMapFragment));
        return false;
    }

    @Override
    public String getActionName() {
        return "map_get_alarm_map_fragment";
    }
}
