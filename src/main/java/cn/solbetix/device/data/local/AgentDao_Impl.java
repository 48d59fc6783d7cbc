/*
 * Implements AgentDao against one RoomDatabase through an insert adapter, a delete adapter and a
 * table-clearing statement, all built once in the constructor. Each write runs in its own
 * transaction on the shared database, so a failure partway rolls the batch back. Both reads map
 * rows through one private converter: queryList wraps the read in LiveData that re-runs when the
 * invalidation tracker reports tb_agent_data changed, while queryForDelete runs once and returns a
 * plain list.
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
public class AgentDao_Impl implements AgentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAgentBean;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAgentBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTable;

  public AgentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAgentBean = new EntityInsertionAdapter<AgentBean>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL so SQLite assigns a new key, and any other _id
        // replaces the row with that key; new AgentBean(7, 1) still has _id 0, so it is added as a
        // new row.
        return "INSERT OR REPLACE INTO `tb_agent_data`(`_id`,`agentid`,`state`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AgentBean value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.agentid);
        stmt.bindLong(3, value.state);
      }
    };
    this.__deletionAdapterOfAgentBean = new EntityDeletionOrUpdateAdapter<AgentBean>(__db) {
      @Override
      public String createQuery() {
        // Matches on _id alone, so a bean whose _id is 0 or no longer stored removes nothing.
        return "DELETE FROM `tb_agent_data` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AgentBean value) {
        stmt.bindLong(1, value._id);
      }
    };
    this.__preparedStmtOfDeleteTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from tb_agent_data";
        return _query;
      }
    };
  }

  @Override
  public void insertList(List<AgentBean> agentList) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAgentBean.insert(agentList);
      // Without this mark endTransaction rolls back, so an exception on any element undoes every
      // insert in the list.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delectAll(List<AgentBean> agentList) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple returns the number of rows actually removed, which getInstance logs after
      // pruning.
      _total +=__deletionAdapterOfAgentBean.handleMultiple(agentList);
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
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released in finally so the shared statement is handed back even when the delete throws.
      __preparedStmtOfDeleteTable.release(_stmt);
    }
  }

  @Override
  public LiveData<List<AgentBean>> queryList() {
    final String _sql = "select * from tb_agent_data order by _id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<AgentBean>>() {
      // Created on the first compute and held only weakly by the tracker, so this field keeps it
      // alive as long as the LiveData exists.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<AgentBean> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("tb_agent_data") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Marks the value stale, and ComputableLiveData then runs compute again and posts a
              // fresh list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<AgentBean> _result = new ArrayList<AgentBean>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AgentBean _item;
            _item = __entityCursorConverter_cnLanderDeviceDataLocalAgentBean(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Every recompute shares this query object, so it is released only when the holder is
        // collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<AgentBean> queryForDelete() {
    final String _sql = "select * from tb_agent_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<AgentBean> _result = new ArrayList<AgentBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AgentBean _item;
        _item = __entityCursorConverter_cnLanderDeviceDataLocalAgentBean(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike in queryList, the query is used once and released right after the cursor closes.
      _statement.release();
    }
  }

  /**
   * getColumnIndex returns -1 for a column absent from the cursor, and such a column falls back to
   * 0.
   */
  private AgentBean __entityCursorConverter_cnLanderDeviceDataLocalAgentBean(Cursor cursor) {
    final int _cursorIndexOfId = cursor.getColumnIndex("_id");
    final int _cursorIndexOfAgentid = cursor.getColumnIndex("agentid");
    final int _cursorIndexOfState = cursor.getColumnIndex("state");
    final AgentBean _entity;
    final int _tmpAgentid;
    if (_cursorIndexOfAgentid == -1) {
      _tmpAgentid = 0;
    } else {
      _tmpAgentid = cursor.getInt(_cursorIndexOfAgentid);
    }
    final int _tmpState;
    if (_cursorIndexOfState == -1) {
      _tmpState = 0;
    } else {
      _tmpState = cursor.getInt(_cursorIndexOfState);
    }
    // The constructor takes no _id, so it is set afterwards; if that column is missing it stays 0,
    // and inserting the bean again would add a new row.
    _entity = new AgentBean(_tmpAgentid,_tmpState);
    if (_cursorIndexOfId != -1) {
      final int _tmp_id;
      _tmp_id = cursor.getInt(_cursorIndexOfId);
      _entity._id = _tmp_id;
    }
    return _entity;
  }
}
