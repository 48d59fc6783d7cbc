/*
 * A plain holder. live_addr stays null until it is set.
 */
package cn.solbetix.videoplayer.data.model;

/**
 * Live stream address of one camera channel of a video device.
 */
public class GetdeviceliveaddrModel {
    public String live_addr;
}
