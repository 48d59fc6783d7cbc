/*
 * Adapts the Amap location client to the app's IGeolocation contract. initLocationClient must run
 * first, because the other methods dereference mLocationClient, which stays null until then.
 * startPosition stores the listener and starts continuous updates. Amap then calls
 * onLocationChanged, which copies the fix into a LocationData and forwards it only when the error
 * code is 0. pausePosition only stops updates. stopPosition also unregisters this object as the
 * client's listener.
 */
package cn.solbetix.mapbase.amap;

import android.content.Context;

import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.mapbase.IGeolocation;
import cn.solbetix.mapbase.listener.LocateListener;
import cn.solbetix.mapbase.model.LocationData;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位
 */
public class AmapGeolocation implements IGeolocation, AMapLocationListener {

    /**
     * This field is null until initLocationClient runs, and startPosition, pausePosition and
     * stopPosition all assume it is set.
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * Replaced on every startPosition call, so a second call with another listener redirects
     * results without restarting the client.
     */
    private LocateListener mListener;
    private Context mApplicationContext;

    public AmapGeolocation(Context context) {
        // The application context is stored instead of the given one, so the client is not bound
        // to an activity's lifetime.
        mApplicationContext = context.getApplicationContext();
    }

    @Override
    public void initLocationClient() {
        //初始化定位
        //声明AMapLocationClient类对象
        mLocationClient = new AMapLocationClient(mApplicationContext);
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位场景，目前支持三种场景（签到、出行、运动，默认无场景）
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次，默认为false
        mLocationOption.setOnceLocation(false);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否开启模拟位置功能
        mLocationOption.setMockEnable(true);
        //设置连接超时时间
        mLocationOption.setHttpTimeOut(20000);
        //设置是否开启定位缓存
        mLocationOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位监听
        mLocationClient.setLocationListener(this);

    }

    @Override
    public void startPosition(LocateListener listener) {
        this.mListener = listener;
        // The isStarted guard keeps repeated calls from restarting updates, while the listener is
        // still swapped above.
        if (!mLocationClient.isStarted()) {
            LogUtil.e("开始定位");
            mLocationClient.startLocation();
        }
    }

    @Override
    public void pausePosition() {
        // The listener stays registered here, so a later startPosition resumes delivery to this
        // object.
        mLocationClient.stopLocation();
    }

    @Override
    public void stopPosition() {
        mLocationClient.stopLocation();
        // After unregistering, callbacks no longer reach onLocationChanged even if the client is
        // started again.
        mLocationClient.unRegisterLocationListener(this);
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        double locData_latitude = aMapLocation.getLatitude();//获取纬度
        double locData_longitude = aMapLocation.getLongitude();//获取经度
        float locData_accuracy = aMapLocation.getAccuracy();//获取精度信息
        int locData_errorCode = aMapLocation.getErrorCode();//获取定位类型、定位错误返回的错误码
        String addrStr = aMapLocation.getAddress();//获取地址
        String country = aMapLocation.getCountry();//获取国家
        String province = aMapLocation.getProvince();//获取省份
        String city = aMapLocation.getCity();//获取城市
        String district = aMapLocation.getDistrict();//获取城区
        String street = aMapLocation.getStreet();//获取街道信息

        LocationData locationData = new LocationData();
        locationData.Latitude = locData_latitude;
        locationData.Longitude = locData_longitude;
        locationData.addrStr = addrStr;
        locationData.city = city;
        locationData.country = country;
        locationData.district = district;
        locationData.province = province;
        locationData.radius = locData_accuracy;
        // locType carries Amap's error code, not a location kind, and the check below depends on
        // that.
        locationData.locType = locData_errorCode;
        locationData.street = street;

        //错误码为0表示定位成功
        if (locationData.locType == 0) {
            // Fixes with a nonzero code, for example 4, are dropped without notifying the
            // listener.
            mListener.receiveLocationData(locationData);
        }
    }

}
