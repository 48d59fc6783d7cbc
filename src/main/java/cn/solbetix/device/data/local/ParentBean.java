/*
 * Room entity for one row of tb_parent_data: an auto-numbered _id and an integer agentid column.
 */
package cn.solbetix.device.data.local;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "tb_parent_data")
public class ParentBean {
    @PrimaryKey(autoGenerate = true)
    public int _id;
    public int agentid;

    public ParentBean(int agentid) {
        this.agentid = agentid;
    }
}
