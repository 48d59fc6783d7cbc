package cn.solbetix.mapbase;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.solbetix.mapbase.model.LocationData;

/**
 * 全景图工具
 */
public interface IPanorama {

    /**
     * 创建全景图布局
     * @param context
     * @param savedInstanceState
     */
    View creactPanoramaView(Context context, Bundle savedInstanceState);

    /**
     * 判断街景
     * @param locationData
     * @return
     */
    boolean hasStreetPano(LocationData locationData);

    /**
     * 设置街景位置
     * @param locationData
     */
    void setPanorama(LocationData locationData);

    /**
     * 初始化百度地图
     * @param context
     */
    void initBmapManager(Context context);

    /**
     * 生命周期
     */
    void onResume();
    /**
     * Lifecycle forwarding; the host must call these itself.
     */
    void onPause();
    /**
     * Call last; the panorama view is not expected to be used after this.
     */
    void onDestroy();

    /**
     * Lets the panorama keep its state across recreation of the host.
     */
    void onSaveInstanceState(Bundle out);

}
