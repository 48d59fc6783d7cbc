// Stand-in for the Getui push SDK (com.igexin.sdk), written for this app.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push connection service; the app declares a subclass of it. In this stand-in it only runs
 * between PushManager.initialize and turnOffPush.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
