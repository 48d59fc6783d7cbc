/*
 * Room DAO over tb_parent_data, mirroring the agent DAO: a replacing batch insert, a live list
 * ordered by _id, a one-shot full read, deletion by row and a table clear.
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
public interface ParentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<ParentBean> parentList);

    @Query("select * from tb_parent_data order by _id")
    LiveData<List<ParentBean>> queryList();

    @Query("select * from tb_parent_data")
    List<ParentBean> queryForDelete();

    /**
     * Matches rows by _id and returns how many were removed.
     */
    @Delete
    int delectAll(List<ParentBean> parentList);

    @Query("delete from tb_parent_data")
    int deleteTable();
}
