/*
 * Room database of tb_net_data rows, with one file per account named account + "_net_data.db" and
 * a default file when the account is empty. getInstance keeps two static singletons: the default
 * one, which is built once, and an account one, which is closed and rebuilt whenever a different
 * account is requested. Each open queues a background trim on the disk executor. getKV reads on
 * the caller's thread, while insertKV writes on the disk executor; both skip the work when the
 * database is not open.
 */
package cn.solbetix.base.mykvdb;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.solbetix.base.utils.AppExecutors;
import cn.solbetix.base.utils.LogUtil;

import java.util.List;

@Database(entities = {KVBean.class}, version = 1)
public abstract class KVDatabase extends RoomDatabase {

    private static KVDatabase sInstanceDefault;
    private static KVDatabase sInstance;

    // Its diskIO executor runs the trims and inserts, off the caller's thread.
    private static AppExecutors mExecutors = new AppExecutors();

    private static final String DATABASE_NAME = "default";

    // 当前实例的数据库
    private static String sAccount = DATABASE_NAME;

    public abstract KVDao userDao();

    public static KVDatabase getInstance(final Context context, String account)  {
        // A null or empty account selects the default database, stored in default_net_data.db.
        if (TextUtils.isEmpty(account)) {
            if (sInstanceDefault == null) {
                synchronized (KVDatabase.class) {
                    // Checked again under the class lock so that two threads racing here build
                    // only one default instance.
                    if (sInstanceDefault == null) {
                        sInstanceDefault = buildDatabase(context.getApplicationContext(), DATABASE_NAME);
                        LogUtil.e(account + " 打开数据库 " + sInstanceDefault.getOpenHelper().getDatabaseName());
                        mExecutors.diskIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                // 数据超过2002条时直接删除数据库文件，
                                // 否则达到2000条时删除第1000条之后的数据
                                boolean isDelete;
                                // Over 2002 rows the whole file is deleted instead of trimmed:
                                // 2003 rows delete the file, while 2001 rows go to the trim branch
                                // and stay untouched because they are under 2000.
                                if (sInstanceDefault.userDao().queryCount() > 2002) {
                                    isDelete = context.getDatabasePath(DATABASE_NAME + "_net_data.db").delete();
                                    LogUtil.e("删除失败，数据量太大。删除数据库 " + isDelete);
                                } else {
                                    List<KVBean> delectKVBeans = sInstanceDefault.userDao().queryForDelete();
                                    if (delectKVBeans.size() >= 2000) {
                                        // subList(1000, size-1) runs from index 1000 up to but not
                                        // including the last row; with 2000 rows that is 999 rows
                                        // deleted, keeping the first 1000 rows and the last one in
                                        // the order select * returned them.
                                        delectKVBeans = delectKVBeans.subList(1000, delectKVBeans.size()-1);
                                        LogUtil.e("删除了" + sInstanceDefault.userDao().delectAll(delectKVBeans) + "条数据");
                                    }
                                }
                            }
                        });
                    }
                }
            }
            return sInstanceDefault;
        }

        // Switching accounts, e.g. from alice to bob, rebuilds the instance, while alice and ALICE
        // count as the same account and reuse it.
        if (sInstance == null || !sAccount.equalsIgnoreCase(account)) {
            synchronized (KVDatabase.class) {
                if (sInstance == null || !sAccount.equalsIgnoreCase(account)) {
                    if (sInstance != null) {
                        // The previous account's database is closed before sInstance is replaced,
                        // so callers still holding it see isOpen() false.
                        sInstance.close();
                        LogUtil.e(account + " 关闭数据库 " + sInstance.getOpenHelper().getDatabaseName());
                    }
                    sAccount = account;
                    sInstance = buildDatabase(context.getApplicationContext(), account);
                    LogUtil.e(sAccount + " 打开数据库 " + sInstance.getOpenHelper().getDatabaseName());

                    // The account database gets only the 2000-row trim, without the file-deletion
                    // branch.
                    mExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            List<KVBean> delectKVBeans = sInstance.userDao().queryForDelete();
                            if (delectKVBeans.size() >= 2000) {
                                delectKVBeans = delectKVBeans.subList(1000, delectKVBeans.size()-1);
                                LogUtil.e("删除了" + sInstance.userDao().delectAll(delectKVBeans) + "条数据");
                            }
                        }
                    });

                }
            }
        }
        return sInstance;
    }


    private static KVDatabase buildDatabase(final Context appContext, final String account) {
        // The file name must stay account + "_net_data.db", because the default branch deletes the
        // file by that same name.
        KVDatabase database = Room.databaseBuilder(appContext, KVDatabase.class, account + "_net_data.db")
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        super.onCreate(db);
                    }

                    /**
                     * Called when the database is opened.
                     *
                     * @param db The database.
                     */
                    @Override
                    public void onOpen(@NonNull SupportSQLiteDatabase db) {
                        super.onOpen(db);
                    }
                }).build();

        return database;
    }

    // Runs on the calling thread and returns null when the database is closed or the key is
    // absent.
    public KVBean getKV(String vkey) {
        if (!isOpen()) {
            return null;
        }
        return userDao().queryKV(vkey);
    }

    // Returns before the row is written; if the database closes before the task runs, the row is
    // dropped.
    public void insertKV(final KVBean kvBean) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (isOpen()) {
                    userDao().insertKV(kvBean);
                }
            }
        });
    }
}
