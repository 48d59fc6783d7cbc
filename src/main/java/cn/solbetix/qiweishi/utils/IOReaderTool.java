/*
 * Two small helpers: one reads a raw resource into a String as UTF-8 text, and the other returns
 * the app's own version name.
 */
package cn.solbetix.qiweishi.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Package Name:cn.solbetix.qiweishi.utils
 * Description: 将文件读取成String
 */

public class IOReaderTool {
    /**
     * 将文件读取为String
     * @param resourceId:如R.raw.updatelog
     */
    public static String getAssets2String(Context context, int resourceId) {
        // Reads from res/raw via openRawResource, not from assets, despite the method name.
        InputStream is = context.getResources().openRawResource(resourceId);

        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);
        String line;
        StringBuffer buffer = new StringBuffer("") ;
        try {
            while ((line = br.readLine()) != null) {
                buffer.append(line);
                // readLine strips each line ending, so every line gets a "\n" back: "a\r\nb"
                // becomes "a\nb\n", and an empty resource gives an empty string.
                buffer.append("\n");
            }
        } catch (IOException e) {
            // A read error is only printed; the text read before it is still returned.
            e.printStackTrace();
        }
        return buffer.toString();
    }


    /**
     * 获取当前版本号
     */
    public static String getCurrentVersion(Context context) throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

        return info.versionName;
    }
}
