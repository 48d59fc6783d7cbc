/*
 * Wraps one LocationData with an icon source and a tag id so that the same marker can be placed
 * with the com.amap, com.baidu or Google map SDK. Each position getter builds that SDK's LatLng
 * from the same latitude and longitude. Each icon getter draws from the view when one is set and
 * otherwise from resId. The view constructor leaves resId at 0, and the other two constructors
 * leave view null. The Amap icon path keeps the last descriptor it built in a small cache and
 * returns it when rendering the view fails. The Google path first draws the view into a Bitmap.
 */
package cn.solbetix.mapbase.model;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;

import cn.solbetix.mapbase.model.cluster.ClusterItem;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;

public class MarkerItem implements ClusterItem {
    public LocationData locationData;
    public int resId;
    public long tagId;
    public int rotate;
    public boolean needChange;
    public MarkerItem(LocationData locationData, int resId,long tagId) {
        this.locationData = locationData;
        this.resId = resId;
        this.tagId = tagId;
    }

    public MarkerItem(LocationData locationData, int resId,long tagId,int rotate) {
        this.locationData = locationData;
        this.resId = resId;
        this.tagId = tagId;
        this.rotate = rotate;
    }

    /**
     * When non-null, this view takes priority over resId in all three icon getters.
     */
    public View view;
    public MarkerItem(LocationData locationData, View view,long tagId) {
        this.locationData = locationData;
        this.view = view;
        this.tagId = tagId;
    }

    /**
     * Per-item cache of Amap descriptors keyed by the tag id as text; for example, tag 42 is
     * stored under "42". The default LruCache sizing counts entries, so it holds up to 100.
     */
    LruCache<String,BitmapDescriptor> temp = new LruCache<>(100);

    @Override
    public LatLng getPositionAmap() {
        return new LatLng(locationData.Latitude, locationData.Longitude);
    }

    @Override
    public BitmapDescriptor getBitmapDescriptorAmap() {
        // The view is rendered again on every call, so changes made to the view show up the next
        // time the icon is requested.
        if (view != null){
            //新增样式
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
            // A fresh descriptor replaces the cached one. On failure the cached one is returned,
            // which is null if no earlier call for this tag succeeded.
            if (bitmapDescriptor != null){
                temp.put(tagId+"",bitmapDescriptor);
            }else {
                //生成失败时使用缓存
                bitmapDescriptor = temp.get(tagId+"");
            }
            return bitmapDescriptor;
        }else{
            return BitmapDescriptorFactory.fromResource(resId);
        }
    }

    @Override
    public com.baidu.mapapi.model.LatLng getPositionBmap() {
        return new com.baidu.mapapi.model.LatLng(locationData.Latitude,locationData.Longitude);
    }

    @Override
    public com.baidu.mapapi.map.BitmapDescriptor getBitmapDescriptorBmap() {
        if (view != null){
            //新增样式
            return com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(view);
        }else{
            return com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(resId);
        }
    }

    @Override
    public com.google.android.gms.maps.model.LatLng getPositionGmap() {
        return new com.google.android.gms.maps.model.LatLng(locationData.Latitude,locationData.Longitude);
    }

    @Override
    public com.google.android.gms.maps.model.BitmapDescriptor getBitmapDescriptorGmap() {
        // Unlike the Amap path, this path keeps no fallback cache, so a failed render is passed
        // straight to fromBitmap.
        if (view != null){
            //新增样式
            return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(viewToBitmap(view));
        }else{
            return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(resId);
        }
    }

    /**
     * Measures the view at its own wanted size, lays it out at the origin with that size so it can
     * draw, and returns its drawing cache as the Bitmap.
     */
    private Bitmap viewToBitmap(View view) {
        int specMode = View.MeasureSpec.UNSPECIFIED;
        int specSize = 0;
        // UNSPECIFIED with size 0 in both directions lets the view report whatever width and
        // height its content needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(specSize, specMode), View.MeasureSpec.makeMeasureSpec(specSize, specMode));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        view.layout(0, 0, width, height);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

}
