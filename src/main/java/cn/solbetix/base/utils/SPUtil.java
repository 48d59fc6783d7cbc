/*
 * Static wrapper that reads and writes booleans, strings, ints and longs in one private
 * SharedPreferences file named sp_file_name. init must run before any other method, because every
 * method dereferences the stored context.
 */
package cn.solbetix.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    /**
     * Whatever context is passed to init is kept for the life of the process.
     */
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background,
        // without reporting success.
        sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue);
    }

    public static void putString(String key, String value) {
        sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    public static String getString(String key, String defaultValue) {
        return sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply();
    }

    public static int getInt(String key, int defaultValue) {
        return sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE)
                .getInt(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value)
                .apply();
    }

    /**
     * The boxed default is unboxed, so passing null throws.
     */
    public static long getLong(String key, Long defaultValue) {
        return sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE)
                .getLong(key, defaultValue);
    }
    /**
     * Returns the same preferences file, for direct batched edits or change listeners.
     */
    public static SharedPreferences getThis(){
        return sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE);
    }
}
