/*
 * Room database holding tb_agent_data and tb_parent_data, with one instance open at a time in
 * sInstance, keyed by account. getInstance opens a file named after the account, closes the
 * previous one when the account changes and queues a prune of oversized tables. The insert and
 * clear helpers hand work to the shared disk executor and skip it if the database is closed by
 * then, while the list getters return LiveData from the DAOs.
 */
package cn.solbetix.device.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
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

@Database(entities = {AgentBean.class, ParentBean.class}, version = 1)
public abstract class AgentDatabase extends RoomDatabase {

    // Used when the account is null or empty, which gives the file default_agent_data.db.
    private static final String DATABASE_NAME = "default";

    private static AgentDatabase sInstance;
    private static String sAccount = DATABASE_NAME;
    // Static but assigned in the constructor, so each instance Room builds in buildDatabase
    // replaces it, and it is set before the prune task below is queued.
    private static AppExecutors mExecutors;

    public AgentDatabase() {
        mExecutors = new AppExecutors();
    }

    public static AgentDatabase getInstance(final Context context, String account) {
        LogUtil.e("sAccount " + sAccount + " account " + account);
        if (TextUtils.isEmpty(account)) {
            account = DATABASE_NAME;
        }
        // Accounts compare ignoring case: a call with abc after ABC reuses the open instance,
        // while def closes it and opens def_agent_data.db.
        if (sInstance == null || !sAccount.equalsIgnoreCase(account)) {
            synchronized (AgentDatabase.class) {
                if (sInstance == null || !sAccount.equalsIgnoreCase(account)) {
                    if (sInstance != null) {
                        // Once closed, the old instance reports isOpen false, so inserts and
                        // clears still queued on it are skipped.
                        sInstance.close();
                        LogUtil.e(account + " 关闭数据库 " + sInstance.getOpenHelper().getDatabaseName());
                    }
                    sAccount = account;
                    sInstance = buildDatabase(context.getApplicationContext(), sAccount);
                    LogUtil.e(sAccount + " 打开数据库 " + sInstance.getOpenHelper().getDatabaseName());
                    // Prune rows past the first 1000 once a table holds 2000 or more
                    mExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The task reads sInstance when it runs, so it prunes whichever
                            // database is current at that moment, and it loads every row of the
                            // table into memory first.
                            List<AgentBean> agentList = sInstance.agentDao().queryForDelete();
                            if (agentList.size() >= 2000) {
                                List<AgentBean> deleteList = agentList.subList(1000, agentList.size() - 1);
                                LogUtil.e("删除了" + sInstance.agentDao().delectAll(deleteList) + "条数据");
                            }
                            List<ParentBean> parentList = sInstance.parentDao().queryForDelete();
                            if (parentList.size() >= 2000) {
                                List<ParentBean> deleteList = parentList.subList(1000, parentList.size() - 1);
                                LogUtil.e("删除了" + sInstance.parentDao().delectAll(deleteList) + "条数据");
                            }
                        }
                    });
                }
            }
        }
        return sInstance;
    }

    private static AgentDatabase buildDatabase(final Context context, String account) {
        return Room.databaseBuilder(context, AgentDatabase.class, account + "_agent_data.db")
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

    public abstract AgentDao agentDao();

    public LiveData<List<AgentBean>> getAgentList() {
        // Goes through sInstance, the current database, rather than this object.
        return sInstance.agentDao().queryList();
    }

    public void insertAgentList(final List<AgentBean> agentList) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Checked on the executor thread, so a list queued just before an account switch
                // is dropped rather than written.
                if (isOpen()) {
                    agentDao().insertList(agentList);
                }
            }
        });
    }


    public abstract ParentDao parentDao();

    public LiveData<List<ParentBean>> getParentList() {
        // When closed, returns an empty LiveData that is never given a value.
        return isOpen() ? sInstance.parentDao().queryList() : new MutableLiveData<List<ParentBean>>();
    }

    public void insertParentList(final List<ParentBean> parentList) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (isOpen()) {
                    parentDao().insertList(parentList);
                }
            }
        });
    }

    public void cleanTable() {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (isOpen()) {
                    // Each delete commits in its own transaction, so the two tables are not
                    // cleared atomically together.
                    agentDao().deleteTable();
                    parentDao().deleteTable();
                }
            }
        });
    }
}
