/*
 * Handles the map_get_fance_map_fragment action: builds a FenceFragment, gives it the FenceBean
 * passed under fence_key_device_fence_digital, and sends the fragment back under
 * map_key_fence_fragment before returning false.
 */
package cn.solbetix.map.processor;

import cn.solbetix.base.bean.FenceBean;
import cn.solbetix.map.ui.FenceFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class GetFenceFragment implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        FenceFragment fenceFragment = new FenceFragment();
        FenceBean device = (FenceBean) cc.getParamItem("fence_key_device_fence_digital");
        fenceFragment.setData(device);
        CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_fence_fragment", fenceFragment));
        return false;
    }

    @Override
    public String getActionName() {
        return "map_get_fance_map_fragment";
    }
}
