/*
 * Concrete AgentDatabase that Room instantiates; it creates and checks the schema of both tables,
 * wires the invalidation tracker and hands out one DAO of each kind. createOpenHelper wraps a
 * RoomOpenHelper delegate for schema version 1 in a helper from the configured factory. On first
 * open the delegate creates the tables, and when validating a migration it compares the expected
 * layout with the one on disk. clearAllTables empties both tables in one transaction and then
 * compacts the file.
 */
package cn.solbetix.device.data.local;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AgentDatabase_Impl extends AgentDatabase {
  /**
   * volatile so the unlocked null check in agentDao sees a fully built DAO published by another
   * thread.
   */
  private volatile AgentDao _agentDao;

  private volatile ParentDao _parentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types, NOT NULL flags and key must agree with the layout expected in
        // validateMigration, or opening a migrated file throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_agent_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `agentid` INTEGER NOT NULL, `state` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_parent_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `agentid` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"74b691dd06e7a895d79c59fe11d83de8\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tb_agent_data`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_parent_data`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the builder, such as the one in buildDatabase,
        // and may be null when none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before the builder callbacks run, so
        // both are ready when those callbacks run.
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
        // Each Column is name, SQL type, not-null flag and primary-key position: 1 for _id, 0 for
        // columns outside the key.
        final HashMap<String, TableInfo.Column> _columnsTbAgentData = new HashMap<String, TableInfo.Column>(3);
        _columnsTbAgentData.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsTbAgentData.put("agentid", new TableInfo.Column("agentid", "INTEGER", true, 0));
        _columnsTbAgentData.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbAgentData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbAgentData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbAgentData = new TableInfo("tb_agent_data", _columnsTbAgentData, _foreignKeysTbAgentData, _indicesTbAgentData);
        final TableInfo _existingTbAgentData = TableInfo.read(_db, "tb_agent_data");
        // Any difference in columns, foreign keys or indices from the table on disk fails the
        // open, and the message holds both layouts.
        if (! _infoTbAgentData.equals(_existingTbAgentData)) {
          throw new IllegalStateException("Migration didn't properly handle tb_agent_data(cn.solbetix.device.data.local.AgentBean).\n"
                  + " Expected:\n" + _infoTbAgentData + "\n"
                  + " Found:\n" + _existingTbAgentData);
        }
        final HashMap<String, TableInfo.Column> _columnsTbParentData = new HashMap<String, TableInfo.Column>(2);
        _columnsTbParentData.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsTbParentData.put("agentid", new TableInfo.Column("agentid", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbParentData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbParentData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbParentData = new TableInfo("tb_parent_data", _columnsTbParentData, _foreignKeysTbParentData, _indicesTbParentData);
        final TableInfo _existingTbParentData = TableInfo.read(_db, "tb_parent_data");
        if (! _infoTbParentData.equals(_existingTbParentData)) {
          throw new IllegalStateException("Migration didn't properly handle tb_parent_data(cn.solbetix.device.data.local.ParentBean).\n"
                  + " Expected:\n" + _infoTbParentData + "\n"
                  + " Found:\n" + _existingTbParentData);
        }
      }
    }, "74b691dd06e7a895d79c59fe11d83de8", "ae283d3112682c05249b45733fbf2f75");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these two table names can be observed, and each DAO's LiveData observer names one of
    // them.
    return new InvalidationTracker(this, "tb_agent_data","tb_parent_data");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the deletes, checkpoint and VACUUM below block on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_agent_data`");
      _db.execSQL("DELETE FROM `tb_parent_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, so the deletions are moved from the WAL into the main
      // file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AgentDao agentDao() {
    // Fast path without a lock; the synchronized block checks again, so two threads cannot each
    // create a DAO.
    if (_agentDao != null) {
      return _agentDao;
    } else {
      synchronized(this) {
        if(_agentDao == null) {
          _agentDao = new AgentDao_Impl(this);
        }
        return _agentDao;
      }
    }
  }

  @Override
  public ParentDao parentDao() {
    if (_parentDao != null) {
      return _parentDao;
    } else {
      synchronized(this) {
        if(_parentDao == null) {
          _parentDao = new ParentDao_Impl(this);
        }
        return _parentDao;
      }
    }
  }
}
