/*
 * Answers map_search_address with the Address list found for the keyword from
 * fence_key_search_keyword, sent under map_key_address_search_result; a failed search yields an
 * error with an empty message. Both stages, the location fix and the search, report through nested
 * listeners that capture cc, so the result is sent after this method returns.
 */
package cn.solbetix.map.processor;

import cn.solbetix.base.bean.Address;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.mapbase.IGeolocation;
import cn.solbetix.mapbase.MapFactory;
import cn.solbetix.mapbase.listener.LocateListener;
import cn.solbetix.mapbase.listener.OnSearchAddressListener;
import cn.solbetix.mapbase.model.LocationData;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.List;

public class SearchAddress implements IActionProcessor {
    @Override
    public boolean onActionCall(final CC cc) {
        final String keyword = cc.getParamItem("fence_key_search_keyword");

        final IGeolocation geolocationModule = MapFactory.getGeolocationModule(cc.getContext().getApplicationContext());

        geolocationModule.initLocationClient();

        // 先定位取得所在城市，再在该城市内搜索关键字
        geolocationModule.startPosition(new LocateListener() {
            @Override
            public void receiveLocationData(LocationData locationData) {
                LogUtil.e("定位结果：city " + locationData.city);
                // Positioning is stopped as soon as a city is known, since only one location is
                // needed to run the search.
                geolocationModule.stopPosition();
                MapFactory.getMapInstance(cc.getContext().getApplicationContext()).searchAddress(keyword, locationData.city, new OnSearchAddressListener() {
                    @Override
                    public void fail() {
                        CC.sendCCResult(cc.getCallId(), CCResult.error(""));
                    }

                    @Override
                    public void success(List<Address> addresses) {
                        CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_address_search_result", addresses));
                    }
                });

            }
        });

        // Both the fix and the search arrive in callbacks after this returns, so true is returned.
        return true;
    }

    @Override
    public String getActionName() {
        return "map_search_address";
    }
}
