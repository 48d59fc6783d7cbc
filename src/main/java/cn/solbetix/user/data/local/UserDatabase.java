/*
 * Keeps a single SQLite helper for user.db, whose tb_user table holds account, password, userId
 * and accountType, keyed by account. Reads return rows in rowid order. Every write runs on the
 * AppExecutors disk thread and then posts the full fresh list to one shared LiveData. getUserList
 * also queues a reload, so observers get the current rows even when no write has happened.
 */
package cn.solbetix.user.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.solbetix.base.utils.AppExecutors;
import cn.solbetix.user.data.local.entiry.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that have signed in on this phone, oldest first; signing in again moves an account
 * to the end. Writes go to the disk thread, and getUserList follows them.
 */
public class UserDatabase extends SQLiteOpenHelper {

    private static UserDatabase sInstance;

    private final AppExecutors mExecutors = new AppExecutors();
    private final MutableLiveData<List<UserBean>> mUserList = new MutableLiveData<>();

    private UserDatabase(Context context) {
        super(context, "user.db", null, 1);
    }

    public static synchronized UserDatabase getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the singleton does not hold on to an Activity.
            sInstance = new UserDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // account is the primary key, so there is one row per account.
        db.execSQL("CREATE TABLE tb_user (account TEXT PRIMARY KEY NOT NULL, password TEXT, "
                + "userId TEXT, accountType INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized List<UserBean> getUsers() {
        List<UserBean> users = new ArrayList<>();
        // ORDER BY rowid gives oldest first; the method is synchronized on this helper, the same
        // lock the writes take, so a read never runs during a write here.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT account, password, userId, accountType FROM tb_user ORDER BY rowid", null)) {
            while (cursor.moveToNext()) {
                users.add(new UserBean(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getInt(3)));
            }
        }
        return users;
    }

    public LiveData<List<UserBean>> getUserList() {
        // The same LiveData comes back on every call; an observer first sees the last posted list,
        // if any, and then the reloaded one.
        refresh();
        return mUserList;
    }

    public void insertUser(final UserBean userBean) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("account", userBean.account);
                values.put("password", userBean.password);
                values.put("userId", userBean.userId);
                values.put("accountType", userBean.accountType);
                synchronized (UserDatabase.this) {
                    // replace deletes any row with the same account and inserts anew, so the
                    // account gets a new, highest rowid and moves to the end of the list.
                    getWritableDatabase().replace("tb_user", null, values);
                }
                mUserList.postValue(getUsers());
            }
        });
    }

    public void deleteUser(final UserBean userBean) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (UserDatabase.this) {
                    // Deletes by account alone; an unknown account deletes nothing, and the
                    // unchanged list is posted.
                    getWritableDatabase().delete("tb_user", "account = ?", new String[]{userBean.account});
                }
                mUserList.postValue(getUsers());
            }
        });
    }

    private void refresh() {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                mUserList.postValue(getUsers());
            }
        });
    }
}
