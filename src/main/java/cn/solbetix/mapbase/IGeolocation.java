/*
 * Location-client contract: initialize the client first, then start updates with a listener, pause
 * them or stop them.
 */
package cn.solbetix.mapbase;

import cn.solbetix.mapbase.listener.LocateListener;

/**
 * 定位接口
 */
public interface IGeolocation {
    void initLocationClient();

    void startPosition(LocateListener listener);

    void pausePosition();

    void stopPosition();

}
