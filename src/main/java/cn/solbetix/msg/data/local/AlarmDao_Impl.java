/*
 * Implements AlarmDao on a RoomDatabase through three prepared statement helpers, one each for
 * insert-or-replace, delete by AlarmId and update by AlarmId, built once in the constructor and
 * reused. Every write method wraps its helper call in a transaction that is marked successful only
 * if the call returns, so a thrown exception rolls the whole batch back. The two read methods run
 * a fixed SELECT, turn each cursor row into an Alarm with one shared converter, and always close
 * the cursor and release the pooled statement. Column order in the bind methods must match the
 * column lists in the SQL strings exactly.
 */
package cn.solbetix.msg.data.local;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class AlarmDao_Impl implements AlarmDao {
  /**
   * The database all three helpers were built against; every transaction and query below goes
   * through it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAlarm;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAlarm;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAlarm;

  public AlarmDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The bind method fills the 22 placeholders in the same order the columns are listed in the
    // INSERT string.
    this.__insertionAdapterOfAlarm = new EntityInsertionAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE matches the REPLACE conflict strategy declared in AlarmDao: a row with a
        // clashing key is deleted, then the new one is written.
        return "INSERT OR REPLACE INTO `tb_alarm`(`AlarmId`,`AMId`,`AlarmName`,`IsHand`,`AlarmTime`,`Longitude`,`Latitude`,`CoordArea`,`IsRead`,`TerName`,`IMEI`,`AlarmCode`,`PushId`,`UserId`,`UserAccount`,`PushDevice`,`PushTimes`,`TerType`,`AgentId`,`AgentName`,`showTime`,`read`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        // AlarmId goes first, and it is also the column the delete and update statements match on.
        stmt.bindLong(1, value.AlarmId);
        // Each string field gets the same null check, because a null must be bound as SQL NULL
        // rather than passed to bindString.
        if (value.AMId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.AMId);
        }
        if (value.AlarmName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.AlarmName);
        }
        stmt.bindLong(4, value.IsHand);
        if (value.AlarmTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.AlarmTime);
        }
        // Primitive fields need no null check; doubles are bound as REAL and ints or longs as
        // INTEGER.
        stmt.bindDouble(6, value.Longitude);
        stmt.bindDouble(7, value.Latitude);
        stmt.bindLong(8, value.CoordArea);
        stmt.bindLong(9, value.IsRead);
        if (value.TerName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.TerName);
        }
        // IMEI is a long and is bound at full width, so it is not cut down to an int.
        stmt.bindLong(11, value.IMEI);
        if (value.AlarmCode == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.AlarmCode);
        }
        stmt.bindLong(13, value.PushId);
        stmt.bindLong(14, value.UserId);
        if (value.UserAccount == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.UserAccount);
        }
        if (value.PushDevice == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.PushDevice);
        }
        stmt.bindLong(17, value.PushTimes);
        stmt.bindLong(18, value.TerType);
        stmt.bindLong(19, value.AgentId);
        if (value.AgentName == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.AgentName);
        }
        if (value.showTime == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.showTime);
        }
        // SQLite has no boolean type, so read is stored as 1 for true and 0 for false and decoded
        // back in the cursor converter.
        final int _tmp;
        _tmp = value.read ? 1 : 0;
        stmt.bindLong(22, _tmp);
      }
    };
    // The delete binds only the key, so every other field of the Alarm passed in is ignored; an
    // Alarm with a matching AlarmId is enough.
    this.__deletionAdapterOfAlarm = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tb_alarm` WHERE `AlarmId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        stmt.bindLong(1, value.AlarmId);
      }
    };
    // Update binds all 22 columns and then the key a second time for the WHERE clause, 23
    // placeholders in all.
    this.__updateAdapterOfAlarm = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure stop the statement, and the surrounding transaction
        // then rolls back every row in the batch.
        return "UPDATE OR ABORT `tb_alarm` SET `AlarmId` = ?,`AMId` = ?,`AlarmName` = ?,`IsHand` = ?,`AlarmTime` = ?,`Longitude` = ?,`Latitude` = ?,`CoordArea` = ?,`IsRead` = ?,`TerName` = ?,`IMEI` = ?,`AlarmCode` = ?,`PushId` = ?,`UserId` = ?,`UserAccount` = ?,`PushDevice` = ?,`PushTimes` = ?,`TerType` = ?,`AgentId` = ?,`AgentName` = ?,`showTime` = ?,`read` = ? WHERE `AlarmId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        stmt.bindLong(1, value.AlarmId);
        if (value.AMId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.AMId);
        }
        if (value.AlarmName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.AlarmName);
        }
        stmt.bindLong(4, value.IsHand);
        if (value.AlarmTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.AlarmTime);
        }
        stmt.bindDouble(6, value.Longitude);
        stmt.bindDouble(7, value.Latitude);
        stmt.bindLong(8, value.CoordArea);
        stmt.bindLong(9, value.IsRead);
        if (value.TerName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.TerName);
        }
        stmt.bindLong(11, value.IMEI);
        if (value.AlarmCode == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.AlarmCode);
        }
        stmt.bindLong(13, value.PushId);
        stmt.bindLong(14, value.UserId);
        if (value.UserAccount == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.UserAccount);
        }
        if (value.PushDevice == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.PushDevice);
        }
        stmt.bindLong(17, value.PushTimes);
        stmt.bindLong(18, value.TerType);
        stmt.bindLong(19, value.AgentId);
        if (value.AgentName == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.AgentName);
        }
        if (value.showTime == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.showTime);
        }
        final int _tmp;
        _tmp = value.read ? 1 : 0;
        stmt.bindLong(22, _tmp);
        // Placeholder 23 is the WHERE key; it is the same AlarmId bound at 1, so an update never
        // moves a row to a new key.
        stmt.bindLong(23, value.AlarmId);
      }
    };
  }

  @Override
  public void insertAlarms(List<Alarm> alarmList) {
    // Opening a transaction around the batch makes all rows commit together and avoids a separate
    // commit for each row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlarm.insert(alarmList);
      // Reached only if insert returned normally; if it threw, endTransaction runs without this
      // mark and the inserts are undone.
      __db.setTransactionSuccessful();
    } finally {
      // Run in finally so the transaction is always closed, committed or rolled back, even when an
      // exception leaves the method.
      __db.endTransaction();
    }
  }

  @Override
  public void insertAlarm(Alarm alarm) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlarm.insert(alarm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delectAll(List<Alarm> alarms) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple returns the sum of rows affected across the list, so deleting three alarms
      // of which two exist gives 2.
      _total += __deletionAdapterOfAlarm.handleMultiple(alarms);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAlarmRead(List<Alarm> alarms) {
    __db.beginTransaction();
    try {
      // The affected-row count from handleMultiple is dropped, so callers cannot tell whether any
      // AlarmId matched.
      __updateAdapterOfAlarm.handleMultiple(alarms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAlarmRead(Alarm alarm) {
    __db.beginTransaction();
    try {
      // An AlarmId with no stored row matches nothing, so the call changes no row and reports
      // nothing.
      __updateAdapterOfAlarm.handle(alarm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Alarm> queryAlarmList() {
    // Takes no arguments, so the pooled statement is acquired with zero bind slots.
    final String _sql = "select * from tb_alarm order by AlarmTime desc";
    final RoomSQLiteQuery _statement =
        RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is sized from the cursor's row count, so an empty table yields an empty list,
      // never null.
      final List<Alarm> _result = new ArrayList<>(_cursor.getCount());
      while(_cursor.moveToNext()){
        // Each row goes through the same converter as queryForDelete, so the two reads build Alarm
        // objects the same way.
        final Alarm _item = __entityCursorConverter_cnLanderMsgDataLocalAlarm(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally returns the statement to Room's
      // pool even if converting a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Alarm> queryForDelete() {
    // Same full read as queryAlarmList but with no ORDER BY, so rows come back in whatever order
    // SQLite returns them.
    final String _sql = "select * from tb_alarm";
    final RoomSQLiteQuery _statement =
        RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Alarm> _result = new ArrayList<>(_cursor.getCount());
      while(_cursor.moveToNext()){
        final Alarm _item = __entityCursorConverter_cnLanderMsgDataLocalAlarm(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Column indexes are looked up by name rather than assumed, so the converter still works if a
   * query returns columns in another order or leaves some out.
   */
  private Alarm __entityCursorConverter_cnLanderMsgDataLocalAlarm(Cursor cursor) {
    final int cursorIndexOfAlarmId = cursor.getColumnIndex("AlarmId");
    final int cursorIndexOfAMId = cursor.getColumnIndex("AMId");
    final int cursorIndexOfAlarmName = cursor.getColumnIndex("AlarmName");
    final int cursorIndexOfIsHand = cursor.getColumnIndex("IsHand");
    final int cursorIndexOfAlarmTime = cursor.getColumnIndex("AlarmTime");
    final int cursorIndexOfLongitude = cursor.getColumnIndex("Longitude");
    final int cursorIndexOfLatitude = cursor.getColumnIndex("Latitude");
    final int cursorIndexOfCoordArea = cursor.getColumnIndex("CoordArea");
    final int cursorIndexOfIsRead = cursor.getColumnIndex("IsRead");
    final int cursorIndexOfTerName = cursor.getColumnIndex("TerName");
    final int cursorIndexOfIMEI = cursor.getColumnIndex("IMEI");
    final int cursorIndexOfAlarmCode = cursor.getColumnIndex("AlarmCode");
    final int cursorIndexOfPushId = cursor.getColumnIndex("PushId");
    final int cursorIndexOfUserId = cursor.getColumnIndex("UserId");
    final int cursorIndexOfUserAccount = cursor.getColumnIndex("UserAccount");
    final int cursorIndexOfPushDevice = cursor.getColumnIndex("PushDevice");
    final int cursorIndexOfPushTimes = cursor.getColumnIndex("PushTimes");
    final int cursorIndexOfTerType = cursor.getColumnIndex("TerType");
    final int cursorIndexOfAgentId = cursor.getColumnIndex("AgentId");
    final int cursorIndexOfAgentName = cursor.getColumnIndex("AgentName");
    final int cursorIndexOfShowTime = cursor.getColumnIndex("showTime");
    final int cursorIndexOfRead = cursor.getColumnIndex("read");
    final Alarm _entity = new Alarm();
    // getColumnIndex gives -1 for a column the cursor lacks, and the field is then left at its
    // default from the no-argument Alarm constructor.
    if (cursorIndexOfAlarmId != -1) {
      final int _tmp;
      _tmp = cursor.getInt(cursorIndexOfAlarmId);
      _entity.AlarmId = _tmp;
    }
    // A NULL text column reads back as null from getString, so a string stored as NULL round-trips
    // as null.
    if (cursorIndexOfAMId != -1) {
      final String _tmp;
      _tmp = cursor.getString(cursorIndexOfAMId);
      _entity.AMId = _tmp;
    }
    if (cursorIndexOfAlarmName != -1) {
      final String _tmp;
      _tmp = cursor.getString(cursorIndexOfAlarmName);
      _entity.AlarmName = _tmp;
    }
    if (cursorIndexOfIsHand != -1) {
      final int _tmp;
      _tmp = cursor.getInt(cursorIndexOfIsHand);
      _entity.IsHand = _tmp;
    }
    if (cursorIndexOfAlarmTime != -1) {
      final String _tmp;
      _tmp = cursor.getString(cursorIndexOfAlarmTime);
      _entity.AlarmTime = _tmp;
    }
    if (cursorIndexOfLongitude != -1) {
      final double _tmp;
      _tmp = cursor.getDouble(cursorIndexOfLongitude);
      _entity.Longitude = _tmp;
    }
    if (cursorIndexOfLatitude != -1) {
      final double _tmp;
      _tmp = cursor.getDouble(cursorIndexOfLatitude);
      _entity.Latitude = _tmp;
    }
    if (cursorIndexOfCoordArea != -1) {
      final int _tmp;
      _tmp = cursor.getInt(cursorIndexOfCoordArea);
      _entity.CoordArea = _tmp;
    }
    if (cursorIndexOfIsRead != -1) {
      final int _tmp;
      _tmp = cursor.getInt(cursorIndexOfIsRead);
      _entity.IsRead = _tmp;
    }
    if (cursorIndexOfTerName != -1) {
      final String _tmp;
      _tmp = cursor.getString(cursorIndexOfTerName);
      _entity.TerName = _tmp;
    }
    // Read with getLong to match the long bound on insert; getInt would lose the upper bits of a
    // large IMEI.
    if (cursorIndexOfIMEI != -1) {
      final long _tmp;
      _tmp = cursor.getLong(cursorIndexOfIMEI);
      _entity.IMEI = _tmp;
    }
    if (cursorIndexOfAlarmCode != -1) {
      final String _tmp;
      _tmp = cursor.getString(cursorIndexOfAlarmCode);
      _entity.AlarmCode = _tmp;
    }
    if (cursorIndexOfPushId != -1) {
      final int _tmp;
      _tmp = cursor.getInt(cursorIndexOfPushId);
      _entity.PushId = _tmp;
    }
    if (cursorIndexOfUserId != -1) {
      final int _tmp;
      _tmp = cursor.getInt(cursorIndexOfUserId);
      _entity.UserId = _tmp;
    }
    if (cursorIndexOfUserAccount != -1) {
      final String _tmp;
      _tmp = cursor.getString(cursorIndexOfUserAccount);
      _entity.UserAccount = _tmp;
    }
    if (cursorIndexOfPushDevice != -1) {
      final String _tmp;
      _tmp = cursor.getString(cursorIndexOfPushDevice);
      _entity.PushDevice = _tmp;
    }
    if (cursorIndexOfPushTimes != -1) {
      final int _tmp;
      _tmp = cursor.getInt(cursorIndexOfPushTimes);
      _entity.PushTimes = _tmp;
    }
    if (cursorIndexOfTerType != -1) {
      final int _tmp;
      _tmp = cursor.getInt(cursorIndexOfTerType);
      _entity.TerType = _tmp;
    }
    if (cursorIndexOfAgentId != -1) {
      final int _tmp;
      _tmp = cursor.getInt(cursorIndexOfAgentId);
      _entity.AgentId = _tmp;
    }
    if (cursorIndexOfAgentName != -1) {
      final String _tmp;
      _tmp = cursor.getString(cursorIndexOfAgentName);
      _entity.AgentName = _tmp;
    }
    if (cursorIndexOfShowTime != -1) {
      final String _tmp;
      _tmp = cursor.getString(cursorIndexOfShowTime);
      _entity.showTime = _tmp;
    }
    if (cursorIndexOfRead != -1) {
      final boolean _tmp;
      final int _tmp_1;
      _tmp_1 = cursor.getInt(cursorIndexOfRead);
      // Any nonzero stored value reads as true, so 1 becomes true and 0 becomes false, undoing the
      // mapping used when binding.
      _tmp = _tmp_1 != 0;
      _entity.read = _tmp;
    }
    return _entity;
  }
}
