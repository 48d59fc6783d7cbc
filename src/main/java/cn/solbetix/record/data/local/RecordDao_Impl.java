/*
 * Implements RecordDao over a RoomDatabase by building each SQL statement and binding Record
 * fields to its numbered placeholders. The constructor prepares the insert, delete and update
 * adapters and a shared clear-all statement once. Each write method then runs inside a transaction
 * that commits only if setTransactionSuccessful is reached before endTransaction. The paged query
 * returns LiveData that reruns whenever tb_record changes, and both reads turn cursor rows into
 * Record objects through entityFromCursor.
 */
package cn.solbetix.record.data.local;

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

/*类注释
 * <b>包名:</b>cn.solbetix.record.data.local<br>
 * <b>类名:</b>RecordDao_Impl<br>
 *
 * */
@SuppressWarnings("unchecked")
public class RecordDao_Impl implements RecordDao {
    private final RoomDatabase __db;
    /**
     * Binds all nine columns in declaration order; used for both single and list inserts.
     */
    private final EntityInsertionAdapter __insertionAdapterOfRecord;
    /**
     * Deletes by FileName only; the other fields of the passed Record are ignored.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecord;
    /**
     * Rewrites all nine columns of the row whose FileName matches the record's FileName.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfRecord;
    /**
     * Clear-all statement compiled once and lent out between acquire and release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelectAll;

    public RecordDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRecord = new EntityInsertionAdapter<Record>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes an insert with an existing FileName overwrite that row instead
                // of failing.
                return "INSERT OR REPLACE INTO `tb_record`(`FileName`,`FileId`,`FilePath`,`FileSize`,`Title`,`CreateTime`,`content`,`isRead`,`terId`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Record value) {
                // Each String field binds SQL NULL when the field is null, otherwise its text.
                if (value.FileName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.FileName);
                }
                // Primitive int fields bind directly as longs, so an unassigned field is stored as
                // 0.
                stmt.bindLong(2, value.FileId);
                if (value.FilePath == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.FilePath);
                }
                stmt.bindLong(4, value.FileSize);
                if (value.Title == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.Title);
                }
                if (value.CreateTime == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.CreateTime);
                }
                if (value.content == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.content);
                }
                final int _tmp;
                // SQLite has no boolean type, so isRead is stored as 1 for true and 0 for false;
                // entityFromCursor reads any nonzero value back as true.
                _tmp = value.isRead ? 1 : 0;
                stmt.bindLong(8, _tmp);
                stmt.bindLong(9, value.terId);
            }
        };
        this.__deletionAdapterOfRecord = new EntityDeletionOrUpdateAdapter<Record>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `tb_record` WHERE `FileName` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Record value) {
                // Only the key is bound, matching the single placeholder.
                if (value.FileName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.FileName);
                }
            }
        };
        this.__updateAdapterOfRecord = new EntityDeletionOrUpdateAdapter<Record>(__db) {
            @Override
            public String createQuery() {
                // With OR ABORT a constraint failure aborts the statement and throws, which skips
                // setTransactionSuccessful in updateRecord.
                return "UPDATE OR ABORT `tb_record` SET `FileName` = ?,`FileId` = ?,`FilePath` = ?,`FileSize` = ?,`Title` = ?,`CreateTime` = ?,`content` = ?,`isRead` = ?,`terId` = ? WHERE `FileName` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Record value) {
                if (value.FileName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.FileName);
                }
                stmt.bindLong(2, value.FileId);
                if (value.FilePath == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.FilePath);
                }
                stmt.bindLong(4, value.FileSize);
                if (value.Title == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.Title);
                }
                if (value.CreateTime == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.CreateTime);
                }
                if (value.content == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.content);
                }
                final int _tmp;
                _tmp = value.isRead ? 1 : 0;
                stmt.bindLong(8, _tmp);
                stmt.bindLong(9, value.terId);
                // Placeholder 10 is the WHERE key and takes the same FileName as placeholder 1, so
                // the key itself never changes and a record with no matching row updates nothing.
                if (value.FileName == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.FileName);
                }
            }
        };
        this.__preparedStmtOfDelectAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from tb_record";
                return _query;
            }
        };
    }

    @Override
    public void insertRecodes(List<Record> mRecords) {
        // The transaction makes a list insert all-or-nothing: an exception from the adapter skips
        // setTransactionSuccessful, so endTransaction rolls back rows already inserted.
        __db.beginTransaction();
        try {
            __insertionAdapterOfRecord.insert(mRecords);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertRecode(Record mRecords) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfRecord.insert(mRecords);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteRecode(List<Record> mRecords) {
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once per record; a record with no matching FileName
            // affects no rows.
            __deletionAdapterOfRecord.handleMultiple(mRecords);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delectAll(List<Record> mRecords) {
        int _total = 0;
        __db.beginTransaction();
        try {
            // The total counts rows actually deleted, e.g. five records of which two exist in the
            // table give 2.
            _total += __deletionAdapterOfRecord.handleMultiple(mRecords);
            __db.setTransactionSuccessful();
            // Returning inside try still runs the finally block, so the transaction ends after the
            // count is taken and marked successful.
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateRecord(Record record) {
        __db.beginTransaction();
        try {
            __updateAdapterOfRecord.handle(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delectAll() {
        // acquire lends out the shared compiled statement; release in finally returns it even when
        // execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelectAll.acquire();
        __db.beginTransaction();
        try {
            // Deletes every row regardless of terId.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelectAll.release(_stmt);
        }
    }

    @Override
    public LiveData<List<Record>> queryRecodeList(int page, int size, long terId) {
        final String _sql = "select * from tb_record where terId =? order by CreateTime desc limit (?-1)*?,?";
        // 4 is the number of placeholders the statement will take.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, terId);
        _argIndex = 2;
        // Bind order follows the placeholders: terId, page, then size twice, once for the offset
        // product and once for the limit; e.g. terId 7, page 1, size 20 give offset 0 and the
        // first 20 rows with terId 7.
        _statement.bindLong(_argIndex, page);
        _argIndex = 3;
        _statement.bindLong(_argIndex, size);
        _argIndex = 4;
        _statement.bindLong(_argIndex, size);
        // The returned LiveData computes lazily: ComputableLiveData runs compute on a background
        // executor when the LiveData becomes active, and again after each invalidate.
        return new ComputableLiveData<List<Record>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<Record> compute() {
                // The observer is created on the first compute only, so later recomputes do not
                // register it twice.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("tb_record") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Any write to tb_record, whatever its terId, marks the result stale
                            // and triggers a fresh compute.
                            invalidate();
                        }
                    };
                    // Registered weakly, so the tracker alone does not keep this object alive; the
                    // _observer field holds the strong reference.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // The same bound statement is reused on every recompute, so page, size and terId
                // stay fixed for this LiveData.
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Sizing the list to the cursor count avoids growth while copying rows.
                    final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Record _item;
                        _item = entityFromCursor(_cursor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed each time, but the statement is kept for later
                    // recomputes.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled statement goes back only when this object is garbage-collected, since
                // compute may need it until then.
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public List<Record> queryForDelete() {
        // Reads every row of every terId with no ORDER BY, so the list order is whatever SQLite
        // returns.
        final String _sql = "select * from tb_record";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Runs synchronously on the calling thread; RecordDatabase calls it from its disk
        // executor.
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Record _item;
                _item = entityFromCursor(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Here the statement is released at once, since nothing reuses it after this single
            // read.
            _statement.release();
        }
    }

    private Record entityFromCursor(Cursor cursor) {
        // Columns are looked up by name rather than position, so a query returning a subset of
        // columns still maps.
        final int _cursorIndexOfFileName = cursor.getColumnIndex("FileName");
        final int _cursorIndexOfFileId = cursor.getColumnIndex("FileId");
        final int _cursorIndexOfFilePath = cursor.getColumnIndex("FilePath");
        final int _cursorIndexOfFileSize = cursor.getColumnIndex("FileSize");
        final int _cursorIndexOfTitle = cursor.getColumnIndex("Title");
        final int _cursorIndexOfCreateTime = cursor.getColumnIndex("CreateTime");
        final int _cursorIndexOfContent = cursor.getColumnIndex("content");
        final int _cursorIndexOfIsRead = cursor.getColumnIndex("isRead");
        final int _cursorIndexOfTerId = cursor.getColumnIndex("terId");
        final Record _item;
        _item = new Record();
        // getColumnIndex gives -1 for a missing column; that field is then left at its Java
        // default, null, 0 or false.
        if (_cursorIndexOfFileName != -1) {
            final String _tmp;
            _tmp = cursor.getString(_cursorIndexOfFileName);
            _item.FileName = _tmp;
        }
        if (_cursorIndexOfFileId != -1) {
            _item.FileId = cursor.getInt(_cursorIndexOfFileId);
        }
        if (_cursorIndexOfFilePath != -1) {
            final String _tmp_1;
            _tmp_1 = cursor.getString(_cursorIndexOfFilePath);
            _item.FilePath = _tmp_1;
        }
        if (_cursorIndexOfFileSize != -1) {
            _item.FileSize = cursor.getInt(_cursorIndexOfFileSize);
        }
        if (_cursorIndexOfTitle != -1) {
            final String _tmp_2;
            _tmp_2 = cursor.getString(_cursorIndexOfTitle);
            _item.Title = _tmp_2;
        }
        if (_cursorIndexOfCreateTime != -1) {
            final String _tmp_3;
            _tmp_3 = cursor.getString(_cursorIndexOfCreateTime);
            _item.CreateTime = _tmp_3;
        }
        if (_cursorIndexOfContent != -1) {
            final String _tmp_4;
            _tmp_4 = cursor.getString(_cursorIndexOfContent);
            _item.content = _tmp_4;
        }
        if (_cursorIndexOfIsRead != -1) {
            final int _tmp_5;
            _tmp_5 = cursor.getInt(_cursorIndexOfIsRead);
            // Any nonzero stored value reads back as true.
            _item.isRead = _tmp_5 != 0;
        }
        if (_cursorIndexOfTerId != -1) {
            _item.terId = cursor.getLong(_cursorIndexOfTerId);
        }
        return _item;
    }
}
