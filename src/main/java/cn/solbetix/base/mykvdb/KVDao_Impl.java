/*
 * Implements KVDao over a RoomDatabase with fixed SQL against tb_net_data. Writes use two adapters
 * built once in the constructor, an INSERT OR REPLACE and a DELETE by vkey, and each runs inside a
 * transaction. Reads take a pooled RoomSQLiteQuery, bind the arguments and run it through the
 * database. The cursor is closed and the statement released in finally, even when reading fails.
 * Rows become KVBean objects through cursorToKVBean.
 */
package cn.solbetix.base.mykvdb;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class KVDao_Impl implements KVDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfKVBean;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfKVBean;

  public KVDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKVBean = new EntityInsertionAdapter<KVBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tb_net_data`(`vkey`,`vvalue`,`timeStamp`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KVBean value) {
        // A null key is bound as SQL NULL; because vkey is declared NOT NULL, such an insert
        // fails.
        if (value.getVkey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVkey());
        }
        if (value.getVvalue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVvalue());
        }
        // timeStamp is a primitive long, so it is always bound and never NULL.
        stmt.bindLong(3, value.getTimeStamp());
      }
    };
    this.__deletionAdapterOfKVBean = new EntityDeletionOrUpdateAdapter<KVBean>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches only the primary key, so the vvalue and timeStamp of the passed bean
        // are ignored.
        return "DELETE FROM `tb_net_data` WHERE `vkey` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KVBean value) {
        if (value.getVkey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVkey());
        }
      }
    };
  }

  @Override
  public void insertKV(KVBean kvBean) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfKVBean.insert(kvBean);
      // Without this mark, endTransaction rolls back, so an exception from insert leaves the table
      // unchanged.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delectAll(List<KVBean> kvBeans) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple adds up the rows actually deleted, so keys that are no longer in the table
      // count zero and the total can be smaller than the list size.
      _total +=__deletionAdapterOfKVBean.handleMultiple(kvBeans);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public KVBean queryKV(String vkey) {
    final String _sql = "select vkey,vvalue,timeStamp from tb_net_data where vkey=(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (vkey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vkey);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final KVBean _result;
      // vkey is the primary key, so at most one row matches; no match returns null.
      if(_cursor.moveToFirst()) {
        _result = cursorToKVBean(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the statement to Room's shared pool; it must not be used after this.
      _statement.release();
    }
  }

  @Override
  public int queryCount() {
    final String _sql = "select count (*) from tb_net_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // A count query always yields one row, so this branch is only a fallback.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<KVBean> queryForDelete() {
    final String _sql = "select * from tb_net_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Presized to the row count, so the list never grows while rows are added.
      final List<KVBean> _result = new ArrayList<KVBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final KVBean _item;
        _item = cursorToKVBean(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks columns up by name; a column missing from the result (index -1) gives a null string or a
   * 0 timestamp instead of an error.
   */
  private KVBean cursorToKVBean(Cursor cursor) {
    final int _cursorIndexOfVkey = cursor.getColumnIndex("vkey");
    final int _cursorIndexOfVvalue = cursor.getColumnIndex("vvalue");
    final int _cursorIndexOfTimeStamp = cursor.getColumnIndex("timeStamp");
    String _tmpVkey;
    if (_cursorIndexOfVkey == -1) {
      _tmpVkey = null;
    } else {
      _tmpVkey = cursor.getString(_cursorIndexOfVkey);
    }
    String _tmpVvalue;
    if (_cursorIndexOfVvalue == -1) {
      _tmpVvalue = null;
    } else {
      _tmpVvalue = cursor.getString(_cursorIndexOfVvalue);
    }
    long _tmpTimeStamp;
    if (_cursorIndexOfTimeStamp == -1) {
      _tmpTimeStamp = 0;
    } else {
      _tmpTimeStamp = cursor.getLong(_cursorIndexOfTimeStamp);
    }
    final KVBean _result = new KVBean(_tmpVkey,_tmpVvalue,_tmpTimeStamp);
    return _result;
  }
}
