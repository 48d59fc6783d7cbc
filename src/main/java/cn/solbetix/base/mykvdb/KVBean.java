/*
 * Room row of the reply cache that NetRequest reads and writes. The key is the full request URL
 * plus its params and JSON body, so each distinct request gets one row.
 */
package cn.solbetix.base.mykvdb;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One cached reply: the request key, the reply text and when it was stored (ms).
 */
@Entity(tableName = "tb_net_data")
public class KVBean {

    @PrimaryKey
    @NonNull
    private String vkey;
    private String vvalue;
    private long timeStamp;

    /**
     * Room builds rows read back through this constructor, matching its parameter names to the
     * field names.
     */
    public KVBean(@NonNull String vkey, String vvalue, long timeStamp) {
        this.vkey = vkey;
        this.vvalue = vvalue;
        this.timeStamp = timeStamp;
    }

    @NonNull
    public String getVkey() {
        return vkey;
    }

    public String getVvalue() {
        return vvalue;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
