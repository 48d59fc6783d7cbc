/*
 * Static state that every request reads. init sets the base URL and the context once, and sClient
 * is one OkHttpClient whose connection pool and threads all requests share.
 */
package cn.solbetix.base.network;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Shared state of every request: the API base that relative urls are joined to, the application
 * context and one http client.
 */
public abstract class RequestT {

    /**
     * The API base that every request goes to, ending in "/". Set by init.
     */
    public static String sBaseUrl = "";
    /**
     * Held as the application context, so this static field keeps no Activity alive.
     */
    protected static Context sApplicationContext;
    /**
     * A connect gives up after 15 s, and a read after 30 s without data.
     */
    static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static void init(String baseUrl, Context context) {
        sBaseUrl = baseUrl;
        sApplicationContext = context.getApplicationContext();
    }
}
