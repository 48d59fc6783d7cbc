/*
 * Room entity for one row of tb_agent_data: an auto-numbered _id plus two integer columns, agentid
 * and state.
 */
package cn.solbetix.device.data.local;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "tb_agent_data")
public class AgentBean {
    @PrimaryKey(autoGenerate = true)
    public int _id;
    public int agentid;
    public int state;

    public AgentBean(int agentid, int state) {
        this.agentid = agentid;
        this.state = state;
    }

}
