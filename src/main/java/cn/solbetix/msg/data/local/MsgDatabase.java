/*
 * Keeps one Room database of alarm records per user, each in its own file, opened lazily through
 * getInstance and shared from a map keyed by file path under a class-wide lock. Opening a file for
 * the first time also queues a background trim of the alarm table. The instance methods put their
 * DAO calls on the disk executor. Reads come back on the main thread through LiveData. Writes give
 * the caller no result. A migration from version 1 to 2 adds the AlarmCode column to tb_alarm.
 */
package cn.solbetix.msg.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.text.TextUtils;

import cn.solbetix.base.utils.AppExecutors;
import cn.solbetix.base.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : 数据库
 */
public abstract class MsgDatabase extends RoomDatabase {

    /**
     * Static, so the trim task and the reads and writes of every open database go through the same
     * disk and main-thread executors.
     */
    private static AppExecutors mExecutors = new AppExecutors();

    /**
     * 添加新字段
     * tb_alarm表中增加AlarmCode字段
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Rows that already exist get an empty string for AlarmCode. A nullable TEXT column is
            // what the schema check at version 2 expects for this field.
            database.execSQL("ALTER TABLE tb_alarm ADD COLUMN AlarmCode TEXT DEFAULT ''");

        }
    };

    /**
     * Rebuilds student as students by copying into a new table keyed on student_id, then dropping
     * the old table and renaming the new one, because SQLite's ALTER TABLE cannot change a primary
     * key.
     */
    static
    final Migration MIGRATION_1_4 = new Migration(1, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // 创建新表
            database.execSQL("CREATE TABLE student_new (student_id TEXT, student_name TEXT, "
                    + "phone_num INTEGER, PRIMARY KEY(student_id))");
            // 将旧表的数据搬到新表中去
            database.execSQL("INSERT INTO student_new (student_id, student_name, phone_num) "
                    + "SELECT student_id, student_name, phone_num FROM student");
            // 删除旧表
            database.execSQL("DROP TABLE student");
            // 重命名新表为students
            database.execSQL("ALTER TABLE student_new RENAME TO students");
        }
    };

    /**
     * File prefix used when no user id is given, which yields the file "default_msg_data.db".
     */
    private static final String DATABASE_NAME = "default";
    /**
     * One open database per file, so the user's database and each device's database stay open
     * side by side and no holder gets a closed one.
     */
    private static final Map<String, MsgDatabase> sInstances = new HashMap<>();

    /**
     * For user id "42" the file is "42_msg_data.db" in the app's database directory. The full path
     * is the cache key, matching the file Room opens for the same name.
     */
    public static MsgDatabase getInstance(final Context context, String currentUserId) {
        if (TextUtils.isEmpty(currentUserId)) {
            currentUserId = DATABASE_NAME;
        }
        String path = context.getApplicationContext().getDatabasePath(currentUserId + "_msg_data.db").getPath();
        // Holding the lock across get and put means two threads asking for the same path at the
        // same moment cannot build two instances.
        synchronized (MsgDatabase.class) {
            MsgDatabase instance = sInstances.get(path);
            if (instance == null) {
                // Uses the application context so the cached database holds no reference to an
                // Activity.
                final MsgDatabase opened = buildDatabase(context.getApplicationContext(), currentUserId);
                sInstances.put(path, opened);
                instance = opened;
                LogUtil.e(currentUserId + " msg打开数据库 " + opened.getOpenHelper().getDatabaseName());
                // Trimming runs on the disk executor so opening never blocks the caller.
                mExecutors.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Works on the captured new instance rather than on the map, so the trim
                        // always targets the file just opened.
                        List<Alarm> alarms = opened.alarmDao().queryAlarmList();
                        // Only trims at 3000 or more rows. The list is newest first, so the 1500
                        // newest rows are kept and the older ones deleted.
                        if (alarms.size() >= 3000) {
                            // With 3200 rows, subList(1500, 3200) selects 1700 rows to delete and
                            // leaves 1500.
                            List<Alarm> alarmList = alarms.subList(1500, alarms.size());
                            int result = opened.alarmDao().delectAll(alarmList);
                            LogUtil.e("删除了" + result + "条数据");
                        }
                    }
                });
            }
            // Later calls for the same path return the cached instance and schedule no further
            // trim.
            return instance;
        }
    }

    /**
     * Opens the file by name with the 1→2 migration and a callback that prints the version and
     * path when the file is first created.
     */
    private static MsgDatabase buildDatabase(final Context appContext, String currentUserId) {
        return Room.databaseBuilder(appContext,
                MsgDatabase.class, currentUserId + "_msg_data.db")
                .addMigrations(
                        MIGRATION_1_2)
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        super.onCreate(db);
                        System.out.println("onCreate===========" + db.getVersion() + "===" + db.getPath());
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        super.onOpen(db);
                    }
                })
                .build();
    }

    /**
     * Returns at once with a LiveData whose value stays null until the disk task finishes.
     * setValue must run on the main thread, so the result is posted there. This read has no isOpen
     * check.
     */
    public LiveData<List<Alarm>> queryAlarms() {
        final MutableLiveData<List<Alarm>> alarms = new MutableLiveData<>();
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                final List<Alarm> alarmList = alarmDao().queryAlarmList();
                mExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        alarms.setValue(alarmList);
                    }
                });
            }
        });
        return alarms;
    }

    public void insertAlarms(final List<Alarm> alarms) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // The isOpen check drops a write queued for a database that has been closed.
                if (isOpen()) {
                    alarmDao().insertAlarms(alarms);
                }
            }
        });
    }

    /**
     * The log line compares the number of rows the DAO reports as deleted with the number
     * requested.
     */
    public void delectAll(final List<Alarm> alarmList) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (isOpen()) {
                    int result = alarmDao().delectAll(alarmList);
                    LogUtil.e("删除了" + result + ",,," + alarmList.size());
                }
            }
        });
    }

    public void insertAlarm(final Alarm alarm) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (isOpen()) {
                    alarmDao().insertAlarm(alarm);
                }
                LogUtil.e("insert==" + alarm.toString());
            }
        });
    }

    /**
     * Overload for a batch of alarms. The single-alarm form follows.
     */
    public void updateAlarmRead(final List<Alarm> alarms) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (isOpen()) {
                    alarmDao().updateAlarmRead(alarms);
                }
            }
        });
    }

    public void updateAlarmRead(final Alarm alarm) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (isOpen()) {
                    alarmDao().updateAlarmRead(alarm);
                }
            }
        });
    }

    /**
     * MsgDatabase_Impl supplies this method.
     */
    public abstract AlarmDao alarmDao();
}
