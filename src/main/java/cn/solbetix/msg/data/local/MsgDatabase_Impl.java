/*
 * Concrete MsgDatabase that Room creates by its naming convention: it supplies the SQLite open
 * helper, the invalidation tracker, table clearing and a lazily built AlarmDao. The open helper's
 * delegate, at schema version 2, creates tb_alarm and Room's master table and passes create and
 * open events to the registered callbacks. After migrations it checks the real tb_alarm layout
 * against the expected one.
 */
package cn.solbetix.msg.data.local;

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
public class MsgDatabase_Impl extends MsgDatabase {
    /**
     * Volatile so the unlocked check in alarmDao sees either null or a fully built DAO.
     */
    private volatile AlarmDao _alarmDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 is the schema version compared with the file's version. The two strings are
        // matched against the hash stored in room_master_table when the file is opened.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Twenty-two columns with AlarmId as primary key. Columns that hold primitive
                // fields are NOT NULL, while text columns allow null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_alarm` (`AlarmId` INTEGER NOT NULL, `AMId` TEXT, `AlarmName` TEXT, `IsHand` INTEGER NOT NULL, `AlarmTime` TEXT, `Longitude` REAL NOT NULL, `Latitude` REAL NOT NULL, `CoordArea` INTEGER NOT NULL, `IsRead` INTEGER NOT NULL, `TerName` TEXT, `IMEI` INTEGER NOT NULL, `AlarmCode` TEXT, `PushId` INTEGER NOT NULL, `UserId` INTEGER NOT NULL, `UserAccount` TEXT, `PushDevice` TEXT, `PushTimes` INTEGER NOT NULL, `TerType` INTEGER NOT NULL, `AgentId` INTEGER NOT NULL, `AgentName` TEXT, `showTime` TEXT, `read` INTEGER NOT NULL, PRIMARY KEY(`AlarmId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps exactly one identity row, even if
                // this runs again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"70197478733be94cfd467039cddf4db5\")");
            }

            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `tb_alarm`");
            }

            // Passes the event to each builder callback in order, including the one in
            // buildDatabase that prints the version and path.
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the handle and starts change tracking before the callbacks run, so code
                // started from onOpen can already use the database and its observers.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Column arguments are name, type, not-null and primary-key position: AlarmId is
            // position 1 and every other column is 0. AlarmCode from MIGRATION_1_2 is TEXT and
            // nullable, which matches here. Adding it as NOT NULL would fail the comparison.
            protected void validateMigration(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsTbAlarm = new HashMap<String, TableInfo.Column>(22);
                _columnsTbAlarm.put("AlarmId", new TableInfo.Column("AlarmId", "INTEGER", true, 1));
                _columnsTbAlarm.put("AMId", new TableInfo.Column("AMId", "TEXT", false, 0));
                _columnsTbAlarm.put("AlarmName", new TableInfo.Column("AlarmName", "TEXT", false, 0));
                _columnsTbAlarm.put("IsHand", new TableInfo.Column("IsHand", "INTEGER", true, 0));
                _columnsTbAlarm.put("AlarmTime", new TableInfo.Column("AlarmTime", "TEXT", false, 0));
                _columnsTbAlarm.put("Longitude", new TableInfo.Column("Longitude", "REAL", true, 0));
                _columnsTbAlarm.put("Latitude", new TableInfo.Column("Latitude", "REAL", true, 0));
                _columnsTbAlarm.put("CoordArea", new TableInfo.Column("CoordArea", "INTEGER", true, 0));
                _columnsTbAlarm.put("IsRead", new TableInfo.Column("IsRead", "INTEGER", true, 0));
                _columnsTbAlarm.put("TerName", new TableInfo.Column("TerName", "TEXT", false, 0));
                _columnsTbAlarm.put("IMEI", new TableInfo.Column("IMEI", "INTEGER", true, 0));
                _columnsTbAlarm.put("AlarmCode", new TableInfo.Column("AlarmCode", "TEXT", false, 0));
                _columnsTbAlarm.put("PushId", new TableInfo.Column("PushId", "INTEGER", true, 0));
                _columnsTbAlarm.put("UserId", new TableInfo.Column("UserId", "INTEGER", true, 0));
                _columnsTbAlarm.put("UserAccount", new TableInfo.Column("UserAccount", "TEXT", false, 0));
                _columnsTbAlarm.put("PushDevice", new TableInfo.Column("PushDevice", "TEXT", false, 0));
                _columnsTbAlarm.put("PushTimes", new TableInfo.Column("PushTimes", "INTEGER", true, 0));
                _columnsTbAlarm.put("TerType", new TableInfo.Column("TerType", "INTEGER", true, 0));
                _columnsTbAlarm.put("AgentId", new TableInfo.Column("AgentId", "INTEGER", true, 0));
                _columnsTbAlarm.put("AgentName", new TableInfo.Column("AgentName", "TEXT", false, 0));
                _columnsTbAlarm.put("showTime", new TableInfo.Column("showTime", "TEXT", false, 0));
                _columnsTbAlarm.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTbAlarm = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTbAlarm = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTbAlarm = new TableInfo("tb_alarm", _columnsTbAlarm, _foreignKeysTbAlarm, _indicesTbAlarm);
                // Reads the columns, foreign keys and indices that the opened file actually has
                // for tb_alarm.
                final TableInfo _existingTbAlarm = TableInfo.read(_db, "tb_alarm");
                // A mismatch stops the open with both layouts in the message, rather than failing
                // later on a query.
                if (!_infoTbAlarm.equals(_existingTbAlarm)) {
                    throw new IllegalStateException("Migration didn't properly handle tb_alarm(cn.solbetix.msg.data.local.Alarm).\n"
                            + " Expected:\n" + _infoTbAlarm + "\n"
                            + " Found:\n" + _existingTbAlarm);
                }
            }
        }, "70197478733be94cfd467039cddf4db5", "abbbf5632e2433cb3e0e77ac3e1499bf");
        // The file name and this delegate go into the helper configuration, and the factory from
        // the builder configuration makes the actual helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only tb_alarm is tracked, so observers of that table are told when writes change it.
        return new InvalidationTracker(this, "tb_alarm");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction, and the finally block ends it even if the delete
            // throws.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `tb_alarm`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full checkpoint moves write-ahead-log pages into the main file before VACUUM.
            // VACUUM cannot run inside a transaction, so it is skipped while one is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public AlarmDao alarmDao() {
        // Fast path with no lock once the DAO exists. The locked block checks again so only one
        // DAO is built.
        if (_alarmDao != null) {
            return _alarmDao;
        } else {
            synchronized (this) {
                if (_alarmDao == null) {
                    _alarmDao = new AlarmDao_Impl(this);
                }
                return _alarmDao;
            }
        }
    }
}
