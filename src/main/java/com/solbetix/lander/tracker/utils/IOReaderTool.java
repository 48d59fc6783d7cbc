/*
 * Provides two static helpers: one reads a raw resource into a UTF-8 string, and one returns the
 * app's version name from the package manager.
 */
package com.solbetix.lander.tracker.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class IOReaderTool {

    /**
     * The resource is read line by line and a "\n" is appended after each line, so line endings
     * become "\n" and any non-empty text ends with one; for example "a\r\nb" becomes "a\nb\n". An
     * empty resource gives "". On an IOException, the text read so far is returned.
     */
    public static String getAssets2String(Context context, int id){
        String result = "";
        InputStream is = context.getResources().openRawResource(id);
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader bufferedReader = new BufferedReader(isr);
        StringBuffer sb = new StringBuffer("");
        String line = "";
        try {
            while ((line = bufferedReader.readLine())!=null){
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        result = sb.toString();
        return result;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getCurrentVersion(Context context) throws PackageManager.NameNotFoundException {
        // The flags value 0 requests basic package info; a NameNotFoundException is passed on to
        // the caller.
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
        String version = info.versionName;
        return version;
    }
}
