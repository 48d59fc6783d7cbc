/*
 * Declares the SQL access to the tb_alarm table: two full reads, a replacing insert, a delete
 * matched by key, and an update matched by key.
 */
package cn.solbetix.msg.data.local;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * 报警列表的增删改查
 */
@Dao
public interface AlarmDao {
    /**
     * AlarmTime is stored as text, so this descending order is text order rather than time order.
     */
    @Query("select * from tb_alarm order by AlarmTime desc")
    List<Alarm> queryAlarmList();

    @Query("select * from tb_alarm")
    List<Alarm> queryForDelete();

    /**
     * A row whose key clashes is replaced, so inserting an alarm again overwrites the stored one.
     */
    @Insert (onConflict = OnConflictStrategy.REPLACE)
    void insertAlarms(List<Alarm> alarmList);

    @Insert (onConflict = OnConflictStrategy.REPLACE)
    void insertAlarm(Alarm alarm);

    /**
     * Returns the number of rows actually removed.
     */
    @Delete
    int delectAll(List<Alarm> alarms);

    @Update
    void updateAlarmRead(List<Alarm> alarms);

    @Update
    void updateAlarmRead(Alarm alarm);
}
