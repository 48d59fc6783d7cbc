// Stand-in for the Getui push SDK (com.igexin.sdk), written for this app.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * The push entry point. This stand-in has no push cloud: it starts the app's push service, and
 * hands the client id and the message payloads it is given (see {@link #receiveClientId} and
 * {@link #receivePayload}) to the app's registered {@link GTIntentService}, while push is on.
 */
public class PushManager {

    private static final PushManager sInstance = new PushManager();

    private Class<?> mPushServiceClass;
    private Class<? extends GTIntentService> mIntentServiceClass;
    private boolean mOn;

    public static PushManager getInstance() {
        return sInstance;
    }

    /**
     * Turns push on and starts the app's push service.
     */
    public synchronized void initialize(Context context, Class<? extends PushService> pushServiceClass) {
        mPushServiceClass = pushServiceClass;
        mOn = true;
        // The Getui SDK connects to its push cloud here and later sends a client id by itself,
        // whereas this stub connects nowhere, so an id arrives only through receiveClientId.
        context.startService(new Intent(context, pushServiceClass));
    }

    /**
     * The app's service that receives the client id and the messages.
     */
    public synchronized void registerPushIntentService(Context context,
            Class<? extends GTIntentService> intentServiceClass) {
        mIntentServiceClass = intentServiceClass;
    }

    /**
     * Turns push off: the push service stops and nothing more is handed on.
     */
    public synchronized void turnOffPush(Context context) {
        mOn = false;
        if (mPushServiceClass != null) {
            context.stopService(new Intent(context, mPushServiceClass));
        }
    }

    /**
     * Input of the stand-in (what the push cloud would send): the client id of this install.
     * Returns false when push is off or no receiving service is registered.
     */
    public boolean receiveClientId(Context context, String clientId) {
        return deliver(context, new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }

    /**
     * Input of the stand-in (what the push cloud would send): one transmitted message.
     * Returns false when push is off or no receiving service is registered.
     */
    public boolean receivePayload(Context context, byte[] payload) {
        return deliver(context, new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
    }

    private synchronized boolean deliver(Context context, Intent intent) {
        if (!mOn || mIntentServiceClass == null) {
            return false;
        }
        context.startService(intent.setClass(context, mIntentServiceClass));
        return true;
    }
}
