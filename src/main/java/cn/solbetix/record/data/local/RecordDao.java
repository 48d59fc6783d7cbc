/*
 * Declares the Room operations on tb_record: replace-on-conflict inserts, deletes and updates
 * matched by FileName, a clear-all statement, a paged LiveData query and a full synchronous read.
 */
package cn.solbetix.record.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/*类注释
 * <b>包名:</b>cn.solbetix.record.data.local<br>
 * <b>类名:</b>RecordDao<br>
 *
 * */
@Dao
public interface RecordDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRecodes(List<Record> mRecords);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRecode(Record mRecords);

    @Delete
    void deleteRecode(List<Record> mRecords);

    @Delete
    int delectAll(List<Record> mRecords);

    @Update
    void updateRecord(Record record);

    @Query("delete from " + "tb_record")
    void delectAll();

    /**
     * The placeholders take terId, page, size, size: page 3 with size 10 skips (3-1)*10 = 20 rows
     * and returns the next 10.
     */
    @Query("select * from " + "tb_record" + " where terId =" +"?" + " order by CreateTime desc limit (?-1)*?,?")
    LiveData<List<Record>> queryRecodeList(int page, int size, long terId);

    @Query("select * from " + "tb_record")
    List<Record> queryForDelete();

}
