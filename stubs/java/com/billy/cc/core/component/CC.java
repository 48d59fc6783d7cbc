// Stand-in for the CC component bus library (com.billy.cc.core.component), written for this app.
package com.billy.cc.core.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A call to a component, and the static entry points of the component bus.
 *
 * <p>Protocol: the bus calls {@link IComponent#onCall(CC)}. The component answers with
 * {@link #sendCCResult(String, CCResult)} using {@link #getCallId()}, either inside onCall
 * (then it returns false) or later from any thread (then it returns true). If onCall returns
 * false without having sent a result, the call ends with CCResult.error("no result"); if it
 * throws, the call ends with CCResult.error(exception message). The first result for a call
 * wins; results for unknown or finished calls are ignored.
 *
 * <p>Threads: {@link #call()} runs onCall on the calling thread (or on the main thread when the
 * component implements {@link IMainThread} and returns TRUE) and blocks until the result arrives,
 * at most {@value #CALL_TIMEOUT_SECONDS} s (then CCResult.error("timeout")). The async calls run
 * onCall on a worker thread (or on the main thread for IMainThread TRUE) and never time out.
 *
 * <p>Deadlock warning: call() on the main thread blocks the main thread. If the component sends
 * its result later from work that itself needs the main thread (e.g. a Handler post or an
 * observeOn(mainThread) callback), the result cannot arrive and call() returns the timeout
 * error after {@value #CALL_TIMEOUT_SECONDS} s. Components that answer later must do their work
 * off the main thread, or callers must use callAsyncCallbackOnMainThread.
 */
public class CC {

    private static final String TAG = "CC";
    static final long CALL_TIMEOUT_SECONDS = 30;

    private static final Map<String, IDynamicComponent> DYNAMIC = new ConcurrentHashMap<>();
    private static final Map<String, CC> PENDING = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "CC-worker");
        t.setDaemon(true);
        return t;
    });
    private static volatile Map<String, IComponent> staticComponents;
    private static volatile Context appContext;
    private static Handler mainHandler;

    private final String componentName;
    private final String actionName;
    private final Map<String, Object> params;
    private final Context context;
    private final WeakReference<Activity> cancelWith;
    private final WeakReference<android.support.v4.app.Fragment> cancelWithFragment;

    // State of the current call (a CC may be called again after its previous call finished).
    private volatile String callId;
    private volatile IComponent component;
    private volatile IComponentCallback callback;
    private volatile CountDownLatch latch;
    private volatile CCResult result;

    private CC(Builder b) {
        componentName = b.componentName;
        actionName = b.actionName;
        params = Collections.unmodifiableMap(new HashMap<>(b.params));
        context = b.context;
        cancelWith = b.cancelWith == null ? null : new WeakReference<>(b.cancelWith);
        cancelWithFragment = b.cancelWithFragment == null ? null : new WeakReference<>(b.cancelWithFragment);
    }

    // ---------------------------------------------------------------- static API

    /** Optional: registers the application context returned by getContext() by default. */
    public static void init(Application application) {
        appContext = application;
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    /** Registers (or replaces) a run-time component under its getName(). */
    public static void registerComponent(IDynamicComponent component) {
        if (component != null && component.getName() != null) {
            DYNAMIC.put(component.getName(), component);
        }
    }

    /** Unregisters the component, only if it is the one currently registered under its name. */
    public static void unregisterComponent(IDynamicComponent component) {
        if (component != null && component.getName() != null) {
            DYNAMIC.remove(component.getName(), component);
        }
    }

    /** Delivers the result of the pending call {@code callId}; ignored if no such call is pending. */
    public static void sendCCResult(String callId, CCResult result) {
        if (callId == null) {
            return;
        }
        CC cc = PENDING.remove(callId);
        if (cc != null) {
            cc.finish(result != null ? result : CCResult.error("null result"));
        }
    }

    // ---------------------------------------------------------------- what the component sees

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }

    /** The context set on the builder, or else the application context. */
    public Context getContext() {
        return context != null ? context : appContext;
    }

    /** Unique id of the current call, to pass to {@link #sendCCResult(String, CCResult)}. */
    public String getCallId() {
        return callId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) {
        return (T) params.get(key);
    }

    /** Returns the parameter, or {@code defaultValue} when it is absent or null. */
    public <T> T getParamItem(String key, T defaultValue) {
        T value = getParamItem(key);
        return value != null ? value : defaultValue;
    }

    // ---------------------------------------------------------------- calling

    /** Synchronous call; blocks until the component's result arrives (see class doc). */
    public CCResult call() {
        begin(null);
        CountDownLatch done = latch;
        if (component != null) {
            if (wantsMainThread() && !isMainThread()) {
                mainHandler().post(this::dispatch);
            } else {
                dispatch();
            }
        }
        try {
            if (!done.await(CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS) && PENDING.remove(callId, this)) {
                return CCResult.error("timeout");
            }
            done.await(); // a result is being delivered right now
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            if (PENDING.remove(callId, this)) {
                return CCResult.error("interrupted");
            }
        }
        return result;
    }

    /** Runs the component off the calling thread and ignores the result. */
    public void callAsync() {
        startAsync(null);
    }

    /**
     * Runs the component off the calling thread and delivers the result to {@code callback} on
     * the main thread (not delivered if the cancelOnDestroyWith activity is finishing or gone).
     */
    public void callAsyncCallbackOnMainThread(IComponentCallback callback) {
        startAsync(callback);
    }

    private void startAsync(IComponentCallback cb) {
        begin(cb);
        if (component == null) {
            return; // already finished with the unknown-component error
        }
        if (wantsMainThread()) {
            mainHandler().post(this::dispatch);
        } else {
            EXECUTOR.execute(this::dispatch);
        }
    }

    private void begin(IComponentCallback cb) {
        callback = cb;
        result = null;
        latch = new CountDownLatch(1);
        callId = componentName + ":" + actionName + ":" + NEXT_ID.incrementAndGet();
        component = findComponent(componentName);
        PENDING.put(callId, this);
        if (component == null) {
            sendCCResult(callId, CCResult.errorUnknownComponent(componentName));
        }
    }

    private void dispatch() {
        String id = callId;
        if (!PENDING.containsKey(id)) {
            return; // timed out before it could run
        }
        try {
            boolean willSendLater = component.onCall(this);
            if (!willSendLater) {
                sendCCResult(id, CCResult.error("no result"));
            }
        } catch (Throwable t) {
            Log.w(TAG, "component " + componentName + " threw on " + actionName, t);
            String message = t.getMessage() != null ? t.getMessage() : t.toString();
            sendCCResult(id, CCResult.error(message));
        }
    }

    private void finish(CCResult r) {
        result = r;
        latch.countDown();
        final IComponentCallback cb = callback;
        if (cb != null) {
            mainHandler().post(() -> {
                if (!isCancelled()) {
                    cb.onResult(this, r);
                }
            });
        }
    }

    private boolean isCancelled() {
        if (cancelWithFragment != null) {
            android.support.v4.app.Fragment fragment = cancelWithFragment.get();
            if (fragment == null || fragment.getActivity() == null || fragment.isRemoving()) {
                return true;
            }
        }
        if (cancelWith == null) {
            return false;
        }
        Activity activity = cancelWith.get();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    private boolean wantsMainThread() {
        if (!(component instanceof IMainThread)) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(
                    ((IMainThread) component).shouldActionRunOnMainThread(actionName, this));
        } catch (RuntimeException e) {
            Log.w(TAG, "shouldActionRunOnMainThread failed for " + componentName, e);
            return false;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static IComponent findComponent(String name) {
        if (name == null) {
            return null;
        }
        IComponent dynamic = DYNAMIC.get(name);
        return dynamic != null ? dynamic : staticComponents().get(name);
    }

    private static Map<String, IComponent> staticComponents() {
        Map<String, IComponent> map = staticComponents;
        if (map == null) {
            synchronized (CC.class) {
                map = staticComponents;
                if (map == null) {
                    map = loadStaticComponents();
                    staticComponents = map;
                }
            }
        }
        return map;
    }

    private static Map<String, IComponent> loadStaticComponents() {
        Map<String, IComponent> map = new HashMap<>();
        Iterator<IComponent> it =
                ServiceLoader.load(IComponent.class, CC.class.getClassLoader()).iterator();
        while (true) {
            try {
                if (!it.hasNext()) {
                    break;
                }
                IComponent c = it.next();
                map.put(c.getName(), c);
            } catch (ServiceConfigurationError e) {
                Log.e(TAG, "cannot load a component", e);
            }
        }
        return Collections.unmodifiableMap(map);
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    @Override
    public String toString() {
        return "CC{" + componentName + "/" + actionName + ", callId=" + callId + "}";
    }

    // ---------------------------------------------------------------- builder

    public static class Builder {
        private final String componentName;
        private String actionName;
        private final Map<String, Object> params = new HashMap<>();
        private Context context;
        private Activity cancelWith;
        private android.support.v4.app.Fragment cancelWithFragment;

        private Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder addParams(Map<String, ?> values) {
            if (values != null) {
                params.putAll(values);
            }
            return this;
        }

        /** Sets the context the component sees; the first one set also provides the app context. */
        public Builder setContext(Context context) {
            this.context = context;
            if (appContext == null && context != null) {
                Context app = context.getApplicationContext();
                appContext = app != null ? app : context;
            }
            return this;
        }

        /** The async callback is not delivered if this activity is finishing or destroyed. */
        public Builder cancelOnDestroyWith(Activity activity) {
            this.cancelWith = activity;
            return this;
        }

        /** The async callback is not delivered if this fragment is detached or being removed. */
        public Builder cancelOnDestroyWith(android.support.v4.app.Fragment fragment) {
            this.cancelWithFragment = fragment;
            return this;
        }

        public CC build() {
            return new CC(this);
        }
    }
}
