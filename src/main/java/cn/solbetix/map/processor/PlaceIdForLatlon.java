/*
 * Resolves a place ID, read from map_search_address_placeid, to an Address through the map
 * instance and sends it back under map_search_address_placeid_result; a failed lookup yields an
 * error with an empty message.
 */
package cn.solbetix.map.processor;

import cn.solbetix.base.bean.Address;
import cn.solbetix.mapbase.MapFactory;
import cn.solbetix.mapbase.listener.OnSearchPlaceIdForLanlonListener;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class PlaceIdForLatlon implements IActionProcessor {
    @Override
    public boolean onActionCall(final CC cc) {
        String placeid = cc.getParamItem("map_search_address_placeid");

        MapFactory.getMapInstance(cc.getContext().getApplicationContext()).searchPlaceIdForLatlon(placeid, new OnSearchPlaceIdForLanlonListener() {
            @Override
            public void fail() {
                CC.sendCCResult(cc.getCallId(), CCResult.error(""));
            }

            @Override
            public void success(Address address) {
                CC.sendCCResult(cc.getCallId(), CCResult.success("map_search_address_placeid_result", address));
            }
        });

        // The lookup answers through the listener after this returns, hence true rather than
        // false.
        return true;
    }

    @Override
    public String getActionName() {
        return "map_search_address_for_latlon";
    }
}
