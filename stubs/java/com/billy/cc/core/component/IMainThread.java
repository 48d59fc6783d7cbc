// Stand-in for the CC component bus library (com.billy.cc.core.component), written for this app.
package com.billy.cc.core.component;

/** Optional interface for a component that needs to choose the thread its onCall runs on. */
public interface IMainThread {

    /**
     * @return TRUE to run onCall on the main thread; FALSE or null for the default thread
     *         (the calling thread for call(), a worker thread for the async calls).
     */
    Boolean shouldActionRunOnMainThread(String actionName, CC cc);
}
