/*
 * Supplies a shared single-thread executor for disk work and a per-instance executor that runs
 * tasks on the main thread.
 */
package cn.solbetix.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One background executor for disk work, shared by every instance, and the main thread.
 */
public class AppExecutors {

    /**
     * Static and single-threaded, so disk tasks from every instance run one at a time in the order
     * they were submitted.
     */
    private static final Executor sDiskIO = Executors.newSingleThreadExecutor();
    private final Executor mMainThread = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Always posts, even when called on the main thread, so the task runs after the
            // current one rather than inline.
            mHandler.post(command);
        }
    };

    public Executor diskIO() {
        return sDiskIO;
    }

    public Executor mainThread() {
        return mMainThread;
    }
}
