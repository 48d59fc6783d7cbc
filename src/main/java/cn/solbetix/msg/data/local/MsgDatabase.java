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

import java.util.List;

/**
 * Description : 数据库
 */
public abstract class MsgDatabase extends RoomDatabase {

    private static AppExecutors mExecutors = new AppExecutors();

    /**
     * 添加新字段
     * tb_alarm表中增加AlarmCode字段
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing rows get an empty string for AlarmCode rather than null.
            database.execSQL("ALTER TABLE tb_alarm ADD COLUMN AlarmCode TEXT DEFAULT ''");

        }
    };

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

    private static final String DATABASE_NAME = "default";
    private static String sUserId = DATABASE_NAME;
    private static MsgDatabase sInstance;

    public static MsgDatabase getInstance(final Context context, String currentUserId) {
        // A null or empty user id falls back to the shared "default" database file.
        if (TextUtils.isEmpty(currentUserId)) {
            currentUserId = DATABASE_NAME;
        }
        // Fast path skips the lock once an instance exists for the same user; the check is
        // repeated inside the lock because another thread may have rebuilt the instance meanwhile.
        // User ids are compared ignoring case, so "Abc" and "abc" share one database.
        if (sInstance == null || !sUserId.equalsIgnoreCase(currentUserId)) {
            synchronized (MsgDatabase.class) {
                //没有创建或者账号不一样都会重新创建数据库
                if (sInstance == null || !sUserId.equalsIgnoreCase(currentUserId)) {
                    // Switching accounts closes the previous user's database before the new one
                    // replaces it; callers still holding the old instance get a closed database.
                    if (sInstance != null) {
                        sInstance.close();
                        LogUtil.e(currentUserId + " 关闭数据库 " + sInstance.getOpenHelper().getDatabaseName());
                    }
                    sUserId = currentUserId;
                    sInstance = buildDatabase(context.getApplicationContext(), sUserId);
                    LogUtil.e(sUserId + " msg打开数据库 " + sInstance.getOpenHelper().getDatabaseName());
                    // Trimming runs on the disk executor so opening never blocks the caller; it
                    // reads sInstance when it runs, so a later account switch can make it trim the
                    // newer database.
                    mExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            List<Alarm> alarms = sInstance.alarmDao().queryForDelete();
                            // Only trims at 3000 or more rows. With 3000 rows, subList(1500, 2999)
                            // deletes 1499 rows, keeping the first 1500 and the last one returned
                            // by queryForDelete.
                            if (alarms.size() >= 3000) {
                                List<Alarm> alarmList = alarms.subList(1500, alarms.size() - 1);
                                int result = sInstance.alarmDao().delectAll(alarmList);
                                LogUtil.e("删除了" + result + "条数据");
                            }
                        }
                    });
                }
            }
        }
        return sInstance;
    }

    /**
     * File name is "<userId>_msg_data.db", e.g. "default_msg_data.db", giving each account its own
     * file. Only the 1 to 2 migration is registered.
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
     * Returns an empty LiveData at once; the list is queried on the disk executor and posted via
     * the main thread, so observers see it only after that round trip.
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
                // Writes are queued and may run after an account switch closed this instance; the
                // isOpen check drops them instead of writing to a closed database.
                if (isOpen()) {
                    alarmDao().insertAlarms(alarms);
                }
            }
        });
    }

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
                // Logs even when the insert was skipped because the database was closed.
                LogUtil.e("insert==" + alarm.toString());
            }
        });
    }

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

    public abstract AlarmDao alarmDao();
}
