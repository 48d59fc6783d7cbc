/*
 * A plain holder. isonline defaults to 0, which counts as offline.
 */
package cn.solbetix.videoplayer.data.model;

/**
 * Online state of a video device: 1 online, anything else offline.
 */
public class GetdeviceonlinestatusModel {
    public int isonline;
}
