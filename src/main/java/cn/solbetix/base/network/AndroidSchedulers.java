/*
 * Forwards to RxAndroid's main-thread scheduler, so modules can observe results on the main thread
 * through this package's class.
 */
package cn.solbetix.base.network;

import io.reactivex.Scheduler;

/**
 * The main-thread scheduler of RxAndroid, under the name the modules import.
 */
public final class AndroidSchedulers {

    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }
}
