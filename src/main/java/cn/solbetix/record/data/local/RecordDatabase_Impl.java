/*
 * Room database implementation over a single table, tb_record, that hands out one shared
 * RecordDao. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens and
 * validates the schema, then asks the configured factory for the SQLite helper. The invalidation
 * tracker watches tb_record so observers learn of writes. clearAllTables empties that table and
 * compacts the file.
 */
package cn.solbetix.record.data.local;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class RecordDatabase_Impl extends RecordDatabase {
  /**
   * Created lazily by recodeDao; volatile so the unlocked null check in that method sees a fully
   * built instance made on another thread.
   */
  private volatile RecordDao _recordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. RoomOpenHelper compares the two hash strings at the end against the stored
    // identity hash to detect a schema that does not match this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns must match validateMigration exactly in name, type and NOT NULL, or the
        // check after a migration throws. FileName alone is the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_record` (`FileName` TEXT NOT NULL, `FileId` INTEGER NOT NULL, `FilePath` TEXT, `FileSize` INTEGER NOT NULL, `Title` TEXT, `CreateTime` TEXT, `content` TEXT, `isRead` INTEGER NOT NULL, `terId` INTEGER NOT NULL, PRIMARY KEY(`FileName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash so the next open can compare it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f871aa998f99c8e6c9aa1d1dc2dad694\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only tb_record and leaves the master table in place.
        _db.execSQL("DROP TABLE IF EXISTS `tb_record`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Must be set before the invalidation tracker and the user callbacks run, since they use
        // the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Rebuilds the expected shape of tb_record and compares it with what TableInfo.read finds
        // on disk. The last Column argument is the primary key position, so FileName is 1 and
        // every other column is 0.
        final HashMap<String, TableInfo.Column> _columnsTbRecord = new HashMap<String, TableInfo.Column>(9);
        _columnsTbRecord.put("FileName", new TableInfo.Column("FileName", "TEXT", true, 1));
        _columnsTbRecord.put("FileId", new TableInfo.Column("FileId", "INTEGER", true, 0));
        _columnsTbRecord.put("FilePath", new TableInfo.Column("FilePath", "TEXT", false, 0));
        _columnsTbRecord.put("FileSize", new TableInfo.Column("FileSize", "INTEGER", true, 0));
        _columnsTbRecord.put("Title", new TableInfo.Column("Title", "TEXT", false, 0));
        _columnsTbRecord.put("CreateTime", new TableInfo.Column("CreateTime", "TEXT", false, 0));
        _columnsTbRecord.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsTbRecord.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0));
        _columnsTbRecord.put("terId", new TableInfo.Column("terId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbRecord = new TableInfo("tb_record", _columnsTbRecord, _foreignKeysTbRecord, _indicesTbRecord);
        final TableInfo _existingTbRecord = TableInfo.read(_db, "tb_record");
        // Any difference aborts opening, for example FilePath becoming NOT NULL, and the message
        // shows both shapes.
        if (! _infoTbRecord.equals(_existingTbRecord)) {
          throw new IllegalStateException("Migration didn't properly handle tb_record(cn.solbetix.record.data.local.Record).\n"
                  + " Expected:\n" + _infoTbRecord + "\n"
                  + " Found:\n" + _existingTbRecord);
        }
      }
    }, "f871aa998f99c8e6c9aa1d1dc2dad694", "99b34f5a50a785f137b5de4896693f80");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers of tb_record are notified after writes through this database.
    return new InvalidationTracker(this, "tb_record");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_record`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so it happens even when the delete fails. The full WAL checkpoint moves
      // pending pages into the main file before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RecordDao recodeDao() {
    // Fast path without locking. The second check inside synchronized ensures that two threads
    // racing here build only one RecordDao_Impl.
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDao_Impl(this);
        }
        return _recordDao;
      }
    }
  }
}
