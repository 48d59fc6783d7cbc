/*
 * Public fields with no behaviour. Iccids is an int array, so Gson writes it as a JSON array of
 * numbers.
 */
package cn.solbetix.shouhu.data.local;

/**
 * Body of the power on/off message to the SMS gateway; serialised with Gson under these names.
 */
public class PowerOnOffObject {
    public String AppId;
    public String Nonce;
    public String Client;
    public String Content;
    public String Sender;
    public String Sign;
    public int[] Iccids;
}
