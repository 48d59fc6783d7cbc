/*
 * Implements ParentDao over one RoomDatabase for a table that holds one integer column besides the
 * key. The constructor prepares an insert adapter, a delete-by-key adapter and a shared clearing
 * statement that the write methods reuse, and each write is wrapped in its own transaction.
 * queryList returns LiveData that queries again whenever tb_parent_data is reported changed, and
 * queryForDelete reads the table once; both turn rows into beans through the same converter.
 */
package cn.solbetix.device.data.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ParentDao_Impl implements ParentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfParentBean;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfParentBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTable;

  public ParentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfParentBean = new EntityInsertionAdapter<ParentBean>(__db) {
      @Override
      public String createQuery() {
        // Because of nullif, a bean whose _id is still 0, such as new ParentBean(3), gets a fresh
        // key, while a bean read from the table keeps its _id and overwrites that row.
        return "INSERT OR REPLACE INTO `tb_parent_data`(`_id`,`agentid`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParentBean value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.agentid);
      }
    };
    this.__deletionAdapterOfParentBean = new EntityDeletionOrUpdateAdapter<ParentBean>(__db) {
      @Override
      public String createQuery() {
        // A bean whose _id is still 0 matches no stored row, because SQLite assigns keys from 1
        // upward.
        return "DELETE FROM `tb_parent_data` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParentBean value) {
        stmt.bindLong(1, value._id);
      }
    };
    this.__preparedStmtOfDeleteTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from tb_parent_data";
        return _query;
      }
    };
  }

  @Override
  public void insertList(List<ParentBean> parentList) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfParentBean.insert(parentList);
      // Reaching this line commits the batch; an exception on any bean skips it, and
      // endTransaction rolls the whole list back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delectAll(List<ParentBean> parentList) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // Sum of the rows each bean's delete affected, where beans already gone add 0.
      _total +=__deletionAdapterOfParentBean.handleMultiple(parentList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _total;
  }

  @Override
  public int deleteTable() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTable.acquire();
    __db.beginTransaction();
    try {
      // The number of rows removed, which is 0 for an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Returned to the shared pool even if the delete fails, so later calls can reuse it.
      __preparedStmtOfDeleteTable.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ParentBean>> queryList() {
    final String _sql = "select * from tb_parent_data order by _id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<ParentBean>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ParentBean> compute() {
        // The observer is created on the first compute, not when queryList is called, so nothing
        // is registered before the LiveData first computes.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("tb_parent_data") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // The tracker keeps only a weak reference, so the observer lives as long as this holder
          // keeps it in the field.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<ParentBean> _result = new ArrayList<ParentBean>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ParentBean _item;
            _item = __entityCursorConverter_cnLanderDeviceDataLocalParentBean(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released on collection rather than after each read, since every recompute reuses this
        // query.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<ParentBean> queryForDelete() {
    final String _sql = "select * from tb_parent_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<ParentBean> _result = new ArrayList<ParentBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ParentBean _item;
        _item = __entityCursorConverter_cnLanderDeviceDataLocalParentBean(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // This read runs once, so the query is released as soon as the cursor is closed.
      _statement.release();
    }
  }

  /**
   * A missing column gives -1 from getColumnIndex and defaults to 0; _id is assigned after
   * construction because the constructor takes only agentid.
   */
  private ParentBean __entityCursorConverter_cnLanderDeviceDataLocalParentBean(Cursor cursor) {
    final int _cursorIndexOfId = cursor.getColumnIndex("_id");
    final int _cursorIndexOfAgentid = cursor.getColumnIndex("agentid");
    final ParentBean _entity;
    final int _tmpAgentid;
    if (_cursorIndexOfAgentid == -1) {
      _tmpAgentid = 0;
    } else {
      _tmpAgentid = cursor.getInt(_cursorIndexOfAgentid);
    }
    _entity = new ParentBean(_tmpAgentid);
    if (_cursorIndexOfId != -1) {
      final int _tmp_id;
      _tmp_id = cursor.getInt(_cursorIndexOfId);
      _entity._id = _tmp_id;
    }
    return _entity;
  }
}
