/*
 * Answers the map_get_track_list action by forwarding a caller-supplied JSON query to
 * TrackListRequest and relaying the resulting TrackModel, or the error message, back to the
 * caller. On the normal path the result is sent from the subscriber callbacks, after this method
 * has already returned true.
 */
package cn.solbetix.map.processor;

import android.text.TextUtils;

import cn.solbetix.base.bean.TrackModel;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.map.data.remote.TrackListRequest;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class GetTrackList implements IActionProcessor {

    @Override
    public boolean onActionCall(final CC cc) {
        String json = cc.getParamItem("map_key_get_track_list_json");
        // Unboxed to a primitive boolean, so a null value here would throw before the JSON check;
        // the flag is handed to request as its first argument.
        boolean needCache = cc.getParamItem("map_key_get_track_list_json_cache");
        if (TextUtils.isEmpty(json)) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("json is null"));
            return true;
        }

        TrackListRequest trackListRequest = new TrackListRequest();
        trackListRequest.addJsonParam(json);
        trackListRequest.request(needCache,false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<TrackModel>() {
                    @Override
                    public void accept(TrackModel model) throws Exception {
                        CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_get_track_list_model", model));

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtil.e(e.getMessage());
                        CC.sendCCResult(cc.getCallId(), CCResult.error(e.getMessage()));
                    }
                });
        return true;
    }

    @Override
    public String getActionName() {
        return "map_get_track_list";
    }
}
