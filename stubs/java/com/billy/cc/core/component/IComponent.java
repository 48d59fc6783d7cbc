// Stand-in for the CC component bus library (com.billy.cc.core.component), written for this app.
package com.billy.cc.core.component;

/**
 * A component reachable through {@link CC}. Static components are found with
 * java.util.ServiceLoader (META-INF/services/com.billy.cc.core.component.IComponent).
 */
public interface IComponent {

    /** The name callers pass to {@link CC#obtainBuilder(String)}. */
    String getName();

    /**
     * Handles a call. Send the answer with {@link CC#sendCCResult(String, CCResult)} using
     * {@link CC#getCallId()}.
     *
     * @return true if the result will be sent later (asynchronously); false if it has already
     *         been sent. If false is returned and nothing was sent, the caller gets
     *         CCResult.error("no result").
     */
    boolean onCall(CC cc);
}
