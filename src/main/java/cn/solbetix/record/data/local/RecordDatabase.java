/*
 * Keeps one Room database for tb_record per process, built lazily by getInstance, and wraps the
 * DAO writes so each runs as a task on the disk executor instead of the caller's thread. The
 * executor is created in the constructor, which runs while Room builds the database, so it exists
 * before getInstance schedules the size trim on first build.
 */
package cn.solbetix.record.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.solbetix.base.bean.User;
import cn.solbetix.base.utils.AppExecutors;
import cn.solbetix.base.utils.LogUtil;

import java.util.List;

/*类注释
 * <b>包名:</b>cn.solbetix.record.data.local<br>
 * <b>类名:</b>RecordDatabase<br>
 *
 * */
@Database(entities = {Record.class}, version = 1)
public abstract class RecordDatabase extends RoomDatabase {
    private static RecordDatabase sInstance;
    // Static and reassigned by each constructor call; shared by the trim task and every write
    // wrapper.
    private static AppExecutors mExecutors;

    public RecordDatabase() {
        mExecutors = new AppExecutors();
    }

    public static RecordDatabase getInstance(Context context, long terId, User user) {

        // The outer test skips locking once built; the inner test stops a thread that waited on
        // the lock from building a second copy.
        if (sInstance == null) {
            synchronized (RecordDatabase.class) {
                if (sInstance == null) {
                    // The application context is used so the singleton does not hold on to an
                    // Activity.
                    sInstance = buildDatabase(context.getApplicationContext());
                    // The trim task is scheduled only once per process, when the database is first
                    // built.
                    mExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            List<Record> recordList = sInstance.recodeDao().queryForDelete();
                           
                            // A table with 2000 or more rows is cut back: with 2500 rows,
                            // subList(1000, 2499) holds 1499 records, which are deleted by
                            // FileName, leaving 1001.
                            if (recordList.size()>= 2000) {
                                List<Record> list = recordList.subList(1000, recordList.size() - 1);
                                int i = sInstance.recodeDao().delectAll(list);
                                LogUtil.e("删除了"+i+"条数据");
                            }
                        }
                    });
                }
            }
        }
        // Later calls return this instance whatever context, terId or user they pass.
        return sInstance;
    }

    private static RecordDatabase buildDatabase(Context context) {
        // All callers share the single file record_data.db, and no migrations are added to the
        // builder.
        return Room
                .databaseBuilder(context, RecordDatabase.class, "record_data" + 
                        ".db")
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        super.onCreate(db);
                    }

                    @Override
                    public void onOpen(@NonNull SupportSQLiteDatabase db) {
                        super.onOpen(db);
                    }
                })
                .build();
    }

    abstract public RecordDao recodeDao();

    public LiveData<List<Record>> queryRecodes(int groupId, int page, long terId
    ) {

        // groupId goes to the DAO's page argument and page to its size argument; the query itself
        // runs when the LiveData is observed.
        return recodeDao().queryRecodeList(groupId, page, terId);

    }

    public void insertRecords(final List<Record> records) {

        // Queued on the disk executor, so the call returns before the rows are written and any
        // exception stays on that thread.
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // When isOpen() reports false the task ends without writing, and nothing tells the
                // caller.
                boolean open = isOpen();

                if (open) {
                    recodeDao().insertRecodes(records);
                }

            }
        });
    }

    // The same queued, isOpen-guarded pattern applies to the clear-all, insert, update and delete
    // wrappers.
    public void delectAll() {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                boolean open = isOpen();
                if (open) {
                    recodeDao().delectAll();
                }

            }
        });
    }

    public void insertRecord(final Record record) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                boolean open = isOpen();

                if (open) {
                    recodeDao().insertRecode(record);
                }

            }
        });
    }

    public void updateRecord(final Record record) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                boolean open = isOpen();

                if (open) {
                    recodeDao().updateRecord(record);
                }

            }
        });
    }

    public void deleteRecords(final List<Record> recordList) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                boolean open = isOpen();

                if (open) {
                    recodeDao().deleteRecode(recordList);
                }

            }
        });
    }

}
