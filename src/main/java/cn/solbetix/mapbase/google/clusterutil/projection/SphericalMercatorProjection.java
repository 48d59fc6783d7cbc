package cn.solbetix.mapbase.google.clusterutil.projection;

import com.google.android.gms.maps.model.LatLng;

/**
 * 将经纬度映射到墨卡托的点上
 */
public class SphericalMercatorProjection {
    /**
     * Side length of the square that projected points are scaled into.
     */
    final double mWorldWidth;

    /**
     * @param worldWidth 映射后世界的宽度
     */
    public SphericalMercatorProjection(double worldWidth) {
        this.mWorldWidth = worldWidth;
    }

    /**
     * @param latLng
     * @return 墨卡托映射后的点。 返回值x,y 在(0,0)到(mWorldWidth,mWorldWidth) 之间
     */
    public Point toPoint(LatLng latLng) {
        //其实就是把经纬度 换成  地图总长度的  百分比
        double x = latLng.longitude / 360.0 + .5;    //  .5  就是把中心定到中间

        // At latitude 0 this ratio is 1, so the log below is 0.
        double y = (Math.sin(Math.toRadians(latLng.latitude)) + 1) / (1 - Math.sin(Math.toRadians(latLng.latitude)));
        y = Math.log(y) * .5 / (-2 * Math.PI);   //地球半径1的墨卡托
        y = y + .5;    //  .5  既然已经把x定到了中心，那y也是

        //返回一个Point，里面包含x,y是这个点的坐标
        return new Point(x * mWorldWidth, y * mWorldWidth);
    }

    /**
     * @param point   地理位置点
     * @return 通过地理位置点的 x,y坐标来转换到经纬度
     */
    public LatLng toLatLng(Point point) {
        //比例计算出经纬度
        double x = point.x / mWorldWidth - 0.5;
        double lng = x * 360;
        // Undoes the 0.5 offset and the sign flip used in toPoint.
        double y = .5 - (point.y / mWorldWidth);
        // Inverse of the log step in toPoint; y = 0 gives latitude 0.
        double lat = 90 - Math.toDegrees(Math.atan(Math.exp(-y * 2 * Math.PI)) * 2);

        return new LatLng(lat, lng);
    }
}
