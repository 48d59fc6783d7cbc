// Stand-in for the Getui push SDK (com.igexin.sdk), written for this app.
package com.igexin.sdk.message;

/**
 * A transmitted (pass-through) message: the payload bytes as the sender gave them.
 */
public class GTTransmitMessage {

    private final byte[] mPayload;

    public GTTransmitMessage(byte[] payload) {
        mPayload = payload;
    }

    public byte[] getPayload() {
        return mPayload;
    }
}
