/*
 * Writes debug messages to Logcat, using a tag built from the calling stack frame, when debug mode
 * is on. A private path appends tagged lines to a per-day text file in external storage. That file
 * gets a device and app header when it is created, and the file dated 31 days earlier is deleted.
 * The file path reads package data through the context from setContext, so setContext must be
 * called before it runs.
 */
package cn.solbetix.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LogUtil {

    /**
     * Defaults to true, so e() logs until setDebugMode(false) is called.
     */
    public static boolean sDebugMode = true;

    /**
     * Holds the tags already seen by writeToFile. An unseen tag is added here and the call is
     * repeated, so every tag ends up written.
     */
    private static List<String> mTagList = new ArrayList<>();

    private static Context sApplicationContext;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void setContext(Context context) {
        sApplicationContext = context;
    }

    /**
     * 错误日志的打印
     */
    public static void e(String msg) {
        // Depth 2 skips frame 0, which is e(String, int), and frame 1, which is this method, so
        // the tag names the code that called e(String).
        e(msg, 2);
    }

    /**
     * The depth is counted from inside this method: 0 is this method and 1 is whoever called it
     * directly. Empty, null or non-debug messages return before the stack is captured.
     */
    public static void e(String msg, int depth) {
        if (msg == null || msg.length() == 0 || !sDebugMode)
            return;

        final String TAG;
        // A new exception captures the current call stack without throwing.
        StackTraceElement caller = new Exception().getStackTrace()[depth];
        String fileName = caller.getFileName();
        String methodName = caller.getMethodName();
        int lineNumber = caller.getLineNumber();

        // Builds a tag such as "(Foo.java:42)-->bar()".
        TAG = "(" + fileName + ":" + lineNumber + ")" + "-->" + methodName + "()";

        Log.e(TAG, msg);
    }

    /**
     * write the msg to sdcard
     */
    private static void writeToFile(String tag, String msg) {
        if (mTagList.contains(tag)) {
            Date date = new Date();
            // The day pattern names the file, and the seconds pattern stamps each line.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat mHousrSimpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String mHousrSimpleDate = mHousrSimpleDateFormat.format(date);
            String day = simpleDateFormat.format(date);

            String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String FilePath = basePath + "/魔环/";
            File mFilePath = new File(FilePath);
            if (!mFilePath.exists()) {
                mFilePath.mkdirs();
            }
            String mtag = tag.toString();
            // Tags longer than 12 characters get one tab after them and shorter tags get two,
            // which keeps the message column roughly aligned.
            if (mtag.length() > 12) {
                msg = msg.toString() + "\r\n";
                msg = mHousrSimpleDate + "\t" + "tag：" + mtag + "\t" + msg;
            } else {
                msg = msg.toString() + "\r\n";
                msg = mHousrSimpleDate + "\t" + "tag：" + tag.toString() + "\t\t" + msg;
            }
            // The model, OS release, app version and time zone form the header that is written
            // only when the day's file is first created.
            String phoneType = "手机型号: " + Build.MODEL + ",系统版本: " + Build.VERSION.RELEASE;
            String appName = "";
            String packageName = "";
            String appVersion = "";
            int appVersionno = 0;
            TimeZone tz = null;
            try {
                appVersion = sApplicationContext.getPackageManager().getPackageInfo(
                        sApplicationContext.getPackageName(), 0).versionName;
                appVersionno = sApplicationContext.getPackageManager().getPackageInfo(
                        sApplicationContext.getPackageName(), 0).versionCode;
                ApplicationInfo applicationInfo = sApplicationContext.getPackageManager()
                        .getApplicationInfo(sApplicationContext.getPackageName(), 0);
                appName = (String) sApplicationContext.getPackageManager().getApplicationLabel(applicationInfo);
                tz = TimeZone.getDefault();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String appInfo = "应用名称：" + appName + "包名：" + packageName + ",版本号：" + appVersionno + ",版本名：" + appVersion;
            String deviceinfo = phoneType + "\r\n" + appInfo + "\r\n时间标准：" + tz.getDisplayName() + ",时区ID：" + tz.getID()
                    + "\r\n";
            try {
                // There is one file per day, named mohuanlog plus yyyy-MM-dd plus .txt.
                File file = new File(FilePath + "/" + "mohuanlog" + day + ".txt");
                if (!file.exists()) {
                    file.createNewFile();
                    FileOutputStream fout = new FileOutputStream(file, true);
                    byte[] bytes = deviceinfo.getBytes();
                    fout.write(bytes);
                    fout.close();
                }
                FileInputStream fis = new FileInputStream(file);
                long size = fis.available();
                fis.close();
                // The size threshold is 20 × 1024 × 1024 = 20971520 bytes. Because the path is
                // rebuilt from the same name, a header is written here only if no file exists at
                // that path.
                if (size >= 20 * 1024 * 1024) {
                    file = new File(FilePath + "/" + "mohuanlog" + day + ".txt");
                    if (!file.exists()) {
                        file.createNewFile();
                        FileOutputStream fout = new FileOutputStream(file, true);
                        byte[] bytes = deviceinfo.getBytes();
                        fout.write(bytes);
                    }
                }
                // The line is opened in append mode, so earlier lines of the day are kept.
                FileOutputStream fout = new FileOutputStream(file, true);
                byte[] bytes = msg.getBytes();
                fout.write(bytes);
                fout.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Parsing the day gives its midnight. Subtracting 30 days and then 1 ms lands in
                // the last millisecond of the day 31 days earlier, so only that one day's file is
                // removed on each call.
                Long time = simpleDateFormat.parse(day).getTime() - 30L * 24 * 3600 * 1000 - 1;
                Date datebefore = new Date(time);
                String dayBefore = simpleDateFormat.format(datebefore);
                File file = new File(FilePath + "/" + "mohuanlog" + dayBefore + ".txt");
                if (file.exists()) {
                    file.delete();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            // After adding the tag, the repeated call takes the first branch and writes the
            // message.
            mTagList.add(tag);
            writeToFile(tag, msg);
        }

    }
}
