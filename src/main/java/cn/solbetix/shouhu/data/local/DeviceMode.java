/*
 * Public mutable fields with no behaviour. startTime and endTime follow the format given on
 * startTime.
 */
package cn.solbetix.shouhu.data.local;

/**
 * A row of the work mode list.
 */
public class DeviceMode {
    public String orderCode;
    public String orderMode;
    public String desc;
    /**
     * "HH:mm", "" when the mode has no times, ":" when none has been chosen yet.
     */
    public String startTime;
    public String endTime;
    public boolean isChecked;
}
