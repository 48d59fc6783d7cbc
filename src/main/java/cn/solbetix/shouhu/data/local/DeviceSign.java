/*
 * Public mutable fields with no behaviour. Value and Descrip are text ready for display.
 */
package cn.solbetix.shouhu.data.local;

/**
 * A vital sign tile of the main page.
 */
public class DeviceSign {
    /**
     * Resolved colour of the value, normal or alarm.
     */
    public int color;
    public int ImgeId;
    public String Value;
    public String Descrip;
    /**
     * The field the tile stands for (BT, HR, BP, BO, RR, CO); the sign page opens on it.
     */
    public String FieldName;
}
