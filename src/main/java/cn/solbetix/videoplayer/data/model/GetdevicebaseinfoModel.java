/*
 * A plain holder with public fields. It has no methods or checks of its own.
 */
package cn.solbetix.videoplayer.data.model;

/**
 * Base info of a video device: its name and how many cameras it has.
 */
public class GetdevicebaseinfoModel {
    public String device_name;
    public int camera_count;
}
