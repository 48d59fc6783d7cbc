/*
 * Room DAO for tb_agent_data that declares a replacing batch insert, a live list ordered by _id, a
 * one-shot full read, deletion by row and clearing of the whole table.
 */
package cn.solbetix.device.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface AgentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<AgentBean> agentList);

    @Query("select * from tb_agent_data order by _id")
    LiveData<List<AgentBean>> queryList();

    @Query("select * from tb_agent_data")
    List<AgentBean> queryForDelete();
    /**
     * Matches rows by _id and returns how many were removed.
     */
    @Delete
    int delectAll(List<AgentBean> agentList);

    @Query("delete from tb_agent_data")
    int deleteTable();
}
