// Stand-in for the CC component bus library (com.billy.cc.core.component), written for this app.
package com.billy.cc.core.component;

/** Receives the result of {@link CC#callAsyncCallbackOnMainThread(IComponentCallback)}. */
public interface IComponentCallback {
    void onResult(CC cc, CCResult result);
}
