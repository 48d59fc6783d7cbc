// Stand-in for the Getui push SDK (com.igexin.sdk), written for this app.
package com.igexin.sdk.message;

/**
 * A command receipt. The stand-in sends none; the type exists for the app's callback.
 */
public class GTCmdMessage {
}
