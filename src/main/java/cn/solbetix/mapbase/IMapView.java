package cn.solbetix.mapbase;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.solbetix.mapbase.listener.AnimationListener;
import cn.solbetix.mapbase.listener.NewAnimListener;
import cn.solbetix.mapbase.listener.OnMapClickListener;
import cn.solbetix.mapbase.listener.OnMapLoadListener;
import cn.solbetix.mapbase.listener.OnMapStatusChangeListener;
import cn.solbetix.mapbase.listener.OnMapTouchListener;
import cn.solbetix.mapbase.listener.OnMarkerClickListener;
import cn.solbetix.mapbase.listener.OnSearchAddressListener;
import cn.solbetix.mapbase.listener.OnSearchPlaceIdForLanlonListener;
import cn.solbetix.mapbase.listener.RoutePlanListener;
import cn.solbetix.mapbase.model.LocationData;
import cn.solbetix.mapbase.model.MarkerItem;

import java.util.List;

/**
 * Map operations the caller uses without knowing which provider backs them; MapFactory picks the
 * implementation from the configured map type.
 */
public interface IMapView {

    /**
     * 加载地图到对应的context上
     *
     * @param context  上下文
     * @param listener 地图加载完成回调接口
     */
    ViewGroup createMapView(Context context, Bundle saveInstance, OnMapLoadListener listener);

    /**
     * 设置地图的中心点坐标，缩放倍率为初始地图默认的百分比
     *
     * @param locationData 需要设置中心点的坐标
     */
    void setCenter(LocationData locationData);

    /**
     * 设置地图的中心点坐标
     *
     * @param locationData 需要设置中心点的坐标
     * @param duration     缩放倍率为初始地图默认的百分比
     */
    void setCenter(LocationData locationData, float duration);

    /**
     * 设置地图的中心点坐标
     *
     * @param locationData 需要设置中心点的坐标
     * @param isAnimate    是否需要动画
     */
    void setCenter(LocationData locationData, boolean isAnimate);

    /**
     * 设置地图的中心点坐标
     *
     * @param locationData 需要设置中心点的坐标
     * @param isAnimate    是否有动画效果
     * @param MapLevel     缩放倍率为初始地图默认的百分比
     */
    void setCenter(LocationData locationData, boolean isAnimate, float MapLevel);

    /**
     * 清空地图上的所有覆盖物和H5加载的Marker
     */
    void clear();

    /**
     * 初始化路线规划搜索
     */
    void initRoutePlanSerach(int startType, int endType, int policy, RoutePlanListener listener);

    /**
     * 销毁路线规划搜索
     */
    void serachPlanDestory();

    /**
     * 搜索公交路线规划
     *
     * @param startType
     * @param endType
     * @param sV
     * @param eV
     * @param city      城市名称
     */
    void serachPlan(int startType, int endType, LocationData sV, LocationData eV, String city);

    /**
     * 查找经纬度对应地图上的placeId和类型
     *
     * 通过lanlon查找placeId和PlaceIdType信息
     * <p/>
     *
     * @param lanlon
     * @param listener
     */
    void searchPlaceIdForLatlon(String lanlon, OnSearchPlaceIdForLanlonListener listener);

    /**
     * Looks up an address within the given city; results are delivered to the listener, not
     * returned.
     */
    void searchAddress(String city, String address, OnSearchAddressListener listener);

    /**
     * 设置在无定位权限下设置显示主页位置提示
     *
     * @param locationData
     */
    void setMyLocation(LocationData locationData);

    /**
     * 判断infoView是否显示在地图上
     *
     * @return false=没显示 true=有显示
     */
    boolean isInfoWindowShow();

    /**
     * Each setter registers one listener for the map's touch, click and status events.
     */
    void setOnMapTouchListener(OnMapTouchListener onMapTouchListener);

    void setOnMapClickListener(OnMapClickListener onMapClickListener);

    /**
     * Only the contract is given here; the range of progress depends on the implementation.
     */
    void setProgress(int progress);

    void setOnMapStatusChangeListener(OnMapStatusChangeListener listener);

    /**
     * 设置marker的位置
     *
     * @param sign         文件标识符
     * @param locationData 移动到的目标位置
     */
    void moveMarker(final String sign, final LocationData locationData);

    /**
     * Moves the marker identified by sign using the data in markerItem rather than a bare
     * location.
     */
    void moveMarker(String sign, MarkerItem markerItem);

    /**
     * 地图设置地图中心到一个点
     *
     * @param locationData
     */
    void gpsToMap(LocationData locationData);

    /**
     * 设置地图的缩放等级
     *
     * @param levels 自定义缩放等级
     */
    void setZoom(float levels);

    /**
     * 放大地图级别
     *
     * @param isSetpLevel 是否一级一级放大
     */
    void zoomIn(boolean isSetpLevel);

    /**
     * 设置地图的最大，最小缩放等级
     *
     * @param maxLevel 需要设置的最大级别
     * @param minLevel 需要设置的最小级别
     */
    void setMaxAndMinZoomLevel(float maxLevel, float minLevel);

    /**
     * 设置地图类型
     *
     * @param isNormal
     */
    void setMapType(boolean isNormal);

    /**
     * 设置地图是否显示路况信息
     *
     * @param isTraffic true:显示路况 false:不显示路况
     */
    void setTrafficEnabled(boolean isTraffic);

    /**
     * 开始聚合
     *
     * @param markerItemList 标注列表
     * @param zIndex         层级
     * @param onMarkerClickListener    标注点击监听
     */
    void addMoreMarker(List<MarkerItem> markerItemList, int zIndex, OnMarkerClickListener onMarkerClickListener);

    /**
     * Same as the three-argument addMoreMarker, with needExplosive passed through to the
     * implementation.
     */
    void addMoreMarker(List<MarkerItem> markerItemList, int zIndex, OnMarkerClickListener onMarkerClickListener,
            boolean needExplosive);

    /**
     * 添加聚合的点
     *
     * @param markerItemList 标注列表
     * @param onMarkerClickListener    标注点击监听
     */
    void addMoreMarkerGather(List<MarkerItem> markerItemList, OnMarkerClickListener onMarkerClickListener);

    /**
     * 设置地图显示的可视区域范围
     *
     * @param locationData 需要显示的位置集合
     */
    void setMapBounds(List<LocationData> locationData, int marginH, int marginV, boolean True);

    /**
     * Fits the view around center with the given margin, animated when isAnimate is true.
     */
    void setMapBoundsAndCenter(LocationData center, int margin, boolean isAnimate);

    /**
     * Fits the view to the given points while keeping center as the map centre.
     */
    void setMapBoundsAndCenter(List<LocationData> locationData, LocationData center, int margin, boolean isAnimate);

    /**
     * 显示信息窗口
     *
     * @param customView 需要显示的点击覆盖物
     * @param position   信息窗口的定位点
     */
    void showInfoWindow(View customView, LocationData position, List<Long> values);

    /**
     * 隐藏InfoWindow
     */
    void hideInfoWindow();


    /**
     * 生命周期回调 须用户自己调用
     */
    void onResume();

    /**
     * Lifecycle forwarding; like onResume, the caller must invoke this from the host's own
     * lifecycle.
     */
    void onPause();

    /**
     * Call last; the map view is not expected to be used after this.
     */
    void onDestroy();

    /**
     * 跳转地图到一个点集合轨迹
     *
     * @param locationData
     */
    void jumpToPoint(List<LocationData> locationData, int zoom, int width, boolean isClick);

    /**
     * 跳转地图到一个点集合轨迹根据给定的zIndex
     *
     * @param locationData
     * @param zoom
     * @param width
     * @param zIndex
     * @return
     */
    String jumpToPoint(List<LocationData> locationData, int zoom, int width, int zIndex, boolean isClick);

    /**
     * 添加一个marker对象
     *
     * @param locationData 覆盖物位置
     * @param resId        覆盖物的图片资源
     * @param horizonScale 覆盖物的水平缩放比例
     * @param distance     覆盖物的垂直距离
     */
    String addMarker(LocationData locationData, int resId, float horizonScale, int distance);

    /**
     * 添加一个marker对象
     *
     * @param locationData 覆盖物位置
     * @param resId        覆盖物的图片资源
     * @param zIndex       覆盖物的图层角标
     */
    String addMarker(LocationData locationData, int resId, int zIndex);

    /**
     * 移除mark
     * @param sign
     * @return
     */
    boolean cleanMarker(String sign);

    /**
     * Takes the same sign string returned by addMarker; the boolean reports whether the removal
     * took place.
     */
    boolean removeMarker(String sign);

    /**
     * MarkerItem
     *
     * @param markerItem
     * @param zIndex
     * @param onMarkerClickListener
     */
    String addMarker(MarkerItem markerItem, int zIndex, OnMarkerClickListener onMarkerClickListener);

    /**
     * 添加一个marker对象
     *
     * @param markerItem    覆盖物类
     * @param zIndex        覆盖物的图层角标
     * @param isRender 覆盖物渲染
     */
    String addMarker(MarkerItem markerItem, int zIndex, boolean isRender);

    /**
     * 添加一个带动画的覆盖物
     *
     * @param locationData 需要渲染的位置点
     * @param res          动画图片列表
     * @param period       动画的播放时间间隔
     */
    String addMarkerAnim(LocationData locationData, int[] res, int period);

    /**
     * 画点跟随形式移动线路
     *
     * @param pointID
     * @param centerLatDatas
     */
    void moveLine(String pointID, List<LocationData> centerLatDatas);

    /**
     * Same as the two-argument moveLine, with an explicit duration for the movement.
     */
    void moveLine(String pointID, List<LocationData> centerLatDatas, int duration);

    /**
     * 删除所有动画
     */
    void cleanAnimation();

    /**
     * 停止行为轨迹
     */
    void stopAnimation();

    /**
     * 开始行为轨迹
     */
    void startAnimation();

    /**
     * 开始行为轨迹
     *
     * @param startPosition 开始位置
     * @param endPosition   结束位置
     */
    void initAnimation(LocationData startPosition, LocationData endPosition, int res, AnimationListener listener, int time, int repeatCount, boolean isRepeat);

    /**
     * 开始行为轨迹
     *
     * @param startPosition 开始位置
     * @param endPosition   结束位置
     */
    void initAnimation(LocationData startPosition, LocationData endPosition, int res, float rotated, AnimationListener listener, int time, int repeatCount, int markerId, boolean isRepeat);

    /**
     * 绘制线
     *
     * @param locationDatas
     * @param color
     */
    String drawLine(List<LocationData> locationDatas, int color);

    /**
     * Returns a string id that removeLine takes to remove this line later.
     */
    String drawLine(List<LocationData> locationDatas, int color, int width);

    /**
     * mid is the id returned by drawLine.
     */
    void removeLine(String mid);

    /**
     * 画点跟随形式移动动画
     *
     * @param locationDatas 移动点列表
     * @param res           覆盖物资源
     * @param time          时间间隔
     * @param repeatCount   重复执行的次数
     * @param nextID        下一个动画执行的Id
     */
    void initNewAnim(List<LocationData> locationDatas, int res, float rotated, int markerID, NewAnimListener animListener, int time, int repeatCount, int nextID, boolean isContinuous);

    /**
     * Adds gap to the nine-argument variant.
     */
    void initNewAnim(List<LocationData> locationDatas, int res, float rotated, int markerID, NewAnimListener animListener, int time, int repeatCount, int nextID, boolean isContinuous, int gap);

    /**
     * Shorter variant with no repeat count or next animation id.
     */
    void initNewAnim(List<LocationData> locationDatas, int res, float rotated, int markerID, NewAnimListener animListener, int time, boolean isContinuous);

    /**
     * Uses a View instead of a drawable resource id as the moving marker, and can play the path in
     * reverse.
     */
    void initNewAnim(List<LocationData> locationDatas, View view, float rotated, int markerID, NewAnimListener animListener, int time, int repeatCount, int nextID, boolean isContinuous, int gap, boolean isReverse);

    /**
     * Starts the animation set up by the most recent initNewAnim call.
     */
    void startNewAnim();

    /**
     * isPause selects pausing instead of a full stop.
     */
    void stopNewAnim(boolean isPause);

    /**
     * Removes the animation state created by initNewAnim.
     */
    void cleanNewAnim();

    /**
     * drawCircle
     * @param circleLocation
     * @param radius
     * @param color
     */
    String drawCircle(LocationData circleLocation, int radius, int color);

    /**
     * sign is the id returned by drawCircle.
     */
    void removeCircle(String sign);

    /**
     * The overloads differ only in whether a time is given and in the order of arguments.
     */
    void moveCircle(String sign, LocationData centerLatData);

    void moveCircle(String sign, LocationData centerLatData, int time);

    void moveCircle(String sign, int time, LocationData centerLatData);

    /**
     * Distance between the two points as computed by the provider.
     */
    double getDistance(LocationData start, LocationData center);

    /**
     * Draws a line whose colours come from colorsList, one list next to the path.
     */
    String drawLine(List<LocationData> path, List<Integer> colorsList, int width);

}
