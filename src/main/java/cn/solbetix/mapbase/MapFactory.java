/*
 * Picks one of three map providers from the stored map type in MultilingualUtil. Type 1 selects
 * Baidu, type 2 selects Amap, and any other value selects Google. Each factory method reads the
 * type again on every call, so a change to the stored setting only affects objects created
 * afterwards. Creating a map view also applies the language setting. It records Google Play
 * services availability under the "is_map_available" key, which is empty when no error is known
 * and otherwise holds the error text.
 */
package cn.solbetix.mapbase;

import android.content.Context;

import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.mapbase.amap.AmapGeolocation;
import cn.solbetix.mapbase.amap.AmapMapView;
import cn.solbetix.mapbase.amap.AmapPanorama;
import cn.solbetix.mapbase.baudu.BaiduGeolocation;
import cn.solbetix.mapbase.baudu.BaiduMapView;
import cn.solbetix.mapbase.baudu.BaiduPanorama;
import cn.solbetix.mapbase.google.GoogleGeolocation;
import cn.solbetix.mapbase.google.GoogleMapView;
import cn.solbetix.mapbase.google.GooglePanorama;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.ConnectionErrorMessages;

public class MapFactory {

    public static final int SPEED_FAST = 1500;
    public static final int SPEED_NORMAL = 1000;
    public static final int SPEED_SLOW = 500;
    public static final int SPEED_SUPER_SLOW = 100;

    public static IMapView getMapInstance(Context context) {
        IMapView iMapView;
        //获取地图类型 0：谷歌地图 1：百度地图 2：高德地图
        int mapType = MultilingualUtil.getMapType();
        // The language is applied on every map creation, before any provider view is built.
        MultilingualUtil.setLanguage(context);
        if (mapType == 1) {
            //百度地图
            iMapView = new BaiduMapView(context);
            // Non-Google providers have no Play services check, so the flag is overwritten with an
            // empty string and an error text stored by an earlier Google call does not remain.
            SPUtil.putString("is_map_available", "");
        } else if (mapType == 2) {
            //高德地图
            iMapView = new AmapMapView(context);
            SPUtil.putString("is_map_available", "");
        } else {
            iMapView = new GoogleMapView(context);
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            // The availability code is turned into readable text before the branch, so both
            // outcomes log the code together with its message.
            int available = googleApiAvailability.isGooglePlayServicesAvailable(context);
            String msgError = ConnectionErrorMessages.getErrorMessage(context, available);
            if (available == ConnectionResult.SUCCESS) {
                LogUtil.e("googleplay-suc- " + available + "," + msgError);
                SPUtil.putString("is_map_available", "");
            } else {
                LogUtil.e("googleplay-fail- " + available + "," + msgError);
                // A non-empty stored value means Play services reported a problem, and the value
                // is the message for that code.
                SPUtil.putString("is_map_available", msgError);
            }
        }
        return iMapView;
    }

    /**
     * 获取地图定位控制
     *
     * @param context 上下文
     * @return 定位模块
     */
    public static IGeolocation getGeolocationModule(Context context) {
        //获取地图类型 0：谷歌地图 1：百度地图 2：高德地图
        int mapType = MultilingualUtil.getMapType();
        // The same type mapping is used as for the map view. For example, mapType 0 or 5 falls
        // through to Google location.
        if (mapType == 1) {
            return new BaiduGeolocation(context);
        } else if (mapType == 2) {
            return new AmapGeolocation(context);
        } else {
            return new GoogleGeolocation(context);
        }
    }

    /**
     * 获取全景图模块
     *
     * @param context 上下文
     * @return 全景图模块
     */
    public static IPanorama getPanoramaModule(Context context) {
        //获取地图类型 0：谷歌地图 1：百度地图 2：高德地图
        int mapType = MultilingualUtil.getMapType();
        // Google is the default and is replaced only for types 1 and 2, so an unknown type yields
        // the Google panorama.
        IPanorama panoramaModule = new GooglePanorama();
        if (mapType == 1) {
            panoramaModule = new BaiduPanorama();
        } else if (mapType == 2) {
            panoramaModule = new AmapPanorama();
        }
        return panoramaModule;
    }

}
