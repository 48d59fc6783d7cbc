/*
 * Public fields only, with no behaviour; OrderValue stays raw text, even for timed modes.
 */
package cn.solbetix.shouhu.data.local;

/**
 * A command the device takes, with its current value ("start,end" for timed modes).
 */
public class DeviceOrder {
    public String OrderCode;
    public String OrderValue;
    public String Description;
}
