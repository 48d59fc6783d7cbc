/*
 * Declares Room data access for the tb_net_data key-value table: single insert, batch delete,
 * lookup by key, row count, and a full-table read used when trimming.
 */
package cn.solbetix.base.mykvdb;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface KVDao {

    /**
     * REPLACE overwrites any existing row that has the same vkey.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertKV(KVBean kvBean);

    @Delete
    int delectAll(List<KVBean> kvBeans);


    @Query("select vkey,vvalue,timeStamp from tb_net_data where vkey=(:vkey)")
    KVBean queryKV(String vkey);

    @Query("select count (*) from tb_net_data")
    int queryCount();

    // 用于删除多余数据
    @Query("select * from tb_net_data")
    List<KVBean> queryForDelete();

}
