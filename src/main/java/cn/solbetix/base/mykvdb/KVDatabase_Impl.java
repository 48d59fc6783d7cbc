/*
 * Concrete KVDatabase that Room builds, tying the tb_net_data schema to an open helper.
 * createOpenHelper wraps a RoomOpenHelper delegate at schema version 1. The delegate creates the
 * table and Room's master table holding the schema hash, drops the table when asked, and passes
 * onCreate and onOpen on to the registered callbacks. On migration it checks that the table on
 * disk matches the expected columns. The DAO is created lazily, once per database, and reused.
 */
package cn.solbetix.base.mykvdb;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class KVDatabase_Impl extends KVDatabase {
  private volatile KVDao _kVDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // vkey is the NOT NULL primary key, so each key holds at most one row and INSERT OR
        // REPLACE overwrites it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_net_data` (`vkey` TEXT NOT NULL, `vvalue` TEXT, `timeStamp` INTEGER NOT NULL, PRIMARY KEY(`vkey`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e8712bc1b4d8747a359f331ffc16d404\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tb_net_data`");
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
        // Stores the opened database and starts change tracking before the user callbacks run, so
        // the callbacks see a ready database.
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
        // Each column is given as name, type, not-null and primary-key position; vkey is position
        // 1 and the others are 0.
        final HashMap<String, TableInfo.Column> _columnsTbNetData = new HashMap<String, TableInfo.Column>(3);
        _columnsTbNetData.put("vkey", new TableInfo.Column("vkey", "TEXT", true, 1));
        _columnsTbNetData.put("vvalue", new TableInfo.Column("vvalue", "TEXT", false, 0));
        _columnsTbNetData.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbNetData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbNetData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbNetData = new TableInfo("tb_net_data", _columnsTbNetData, _foreignKeysTbNetData, _indicesTbNetData);
        final TableInfo _existingTbNetData = TableInfo.read(_db, "tb_net_data");
        // Any difference from the table on disk in columns, foreign keys or indices raises
        // IllegalStateException, which aborts the open.
        if (! _infoTbNetData.equals(_existingTbNetData)) {
          throw new IllegalStateException("Migration didn't properly handle tb_net_data(cn.solbetix.base.mykvdb.KVBean).\n"
                  + " Expected:\n" + _infoTbNetData + "\n"
                  + " Found:\n" + _existingTbNetData);
        }
      }
    }, "e8712bc1b4d8747a359f331ffc16d404", "3750cac338db0b8a3d8573accb4e1fb7");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the builder configuration creates the helper, so that configuration decides
    // the SQLite backend.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Watches tb_net_data, the only table, for changes.
    return new InvalidationTracker(this, "tb_net_data");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_net_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint runs, and then VACUUM shrinks the file;
      // VACUUM runs only outside a transaction because SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public KVDao userDao() {
    // The volatile field lets the fast path skip the lock; the check under the lock makes sure
    // only one KVDao_Impl is ever created.
    if (_kVDao != null) {
      return _kVDao;
    } else {
      synchronized(this) {
        if(_kVDao == null) {
          _kVDao = new KVDao_Impl(this);
        }
        return _kVDao;
      }
    }
  }
}
