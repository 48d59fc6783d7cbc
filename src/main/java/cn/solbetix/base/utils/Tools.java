/*
 * Provides device and app helpers: version name, a device ID built from hashes, external storage
 * lookup, and a persistent ID. getMyUUID keeps that ID in two places, a file under the external
 * storage path and a preference key. It reconciles the two stores on each call. Storage lookup
 * tests real writability by creating and deleting a test directory.
 */
package cn.solbetix.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Tools {

    public static String getCurrentVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static String getTheDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Concatenating with "" turns a null value into the text "null", which is then hashed
            // like any other string.
            @SuppressLint("HardwareIds") String tmDevice = "" + tm.getDeviceId();
            @SuppressLint("HardwareIds") String tmSerial = "" + tm.getSimSerialNumber();
            String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            long part1 = androidId.hashCode();
            // The device hash fills the upper 32 bits and the serial hash is OR'd into the lower
            // bits.
            long part2 = ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode();
            UUID deviceUuid = new UUID(part1, part2);
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMyUUID(Context context) {
        // The file lands at "<storage path>/libs/<package>_deviceId"; the trailing slash matters
        // because the helpers join path and name by plain concatenation.
        String SDCardPath = getSDCardPath();
        String filePath = SDCardPath + "/libs/";
        String fileName = context.getPackageName() + "_deviceId";
        // Locking on the context only serialises callers that pass the same context object.
        synchronized (context) {
            String uuid_File = getFileString(filePath, fileName);
            String uuid_SP = SPUtil.getString("PHONE_DEVICE_UUID", null);
            String uuid = null;
            // When both stores agree, the stored value is returned.
            if (!TextUtils.isEmpty(uuid_File) && !TextUtils.isEmpty(uuid_SP) && uuid_File.equals(uuid_SP)) {
                return uuid_File;
            } else if (!TextUtils.isEmpty(uuid_File) && TextUtils.isEmpty(uuid_SP)) {
                SPUtil.putString("PHONE_DEVICE_UUID", uuid_File);
                return uuid_File;
            } else if (!TextUtils.isEmpty(uuid_SP) && TextUtils.isEmpty(uuid_File)) {
                writeFileString(filePath, fileName, uuid_SP);
                return uuid_SP;
            } else if (!TextUtils.isEmpty(uuid_File) && !TextUtils.isEmpty(uuid_SP) && !uuid_File.equals(uuid_SP)) {
                writeFileString(filePath, fileName, uuid_SP);
                return uuid_SP;
            } else if (TextUtils.isEmpty(uuid_File) && TextUtils.isEmpty(uuid_SP)) {
                uuid = getTheDeviceId(context);
                // If the hash-based ID is unavailable, a random UUID with dashes removed and
                // upper-cased is used, 32 hex characters.
                uuid = TextUtils.isEmpty(uuid) ? UUID.randomUUID().toString().replace("-", "").toUpperCase() : uuid;
                writeFileString(filePath, fileName, uuid);
                SPUtil.putString("PHONE_DEVICE_UUID", uuid);
            }
            return uuid;
        }
    }

    /**
     * 获取外部存储路径
     */
    public static String getSDCardPath() {
        String sdcardPath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            sdcardPath = Environment.getExternalStorageDirectory().getPath();
        } else {
            Runtime runtime = Runtime.getRuntime();
            Process proc = null;
            try {
                proc = runtime.exec("cat /proc/mounts");
                BufferedInputStream is = new BufferedInputStream(proc.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = br.readLine()) != null) {
                    // Each /proc/mounts line is split on spaces, and the second column is the
                    // mount point.
                    if (line.contains("storage") || line.contains("emulated") || line.contains("sdcard")) {
                        String columns[] = line.split(" ");
                        if (columns != null && columns.length >= 5) {
                            // The mount point is tried first, then its first child, then
                            // "<path>/0" when it cannot be listed; the first writable candidate is
                            // returned.
                            String path = columns[1].replace("/.android_secure", "");
                            if (isCanWrite(path)) {
                                return path;
                            }
                            File file = new File(path);
                            if (file.isDirectory()) {
                                File[] listFiles = file.listFiles();
                                if (listFiles != null && listFiles.length > 0) {
                                    String absolutePath = listFiles[0].getAbsolutePath();
                                    if (isCanWrite(absolutePath)) {
                                        return absolutePath;
                                    }
                                } else {
                                    if (listFiles == null) {
                                        String _path = file.getAbsolutePath() + "/0";
                                        if (isCanWrite(_path)) {
                                            return _path;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (proc.waitFor() != 0) {
                        if (proc.exitValue() == 1) {
                            LogUtil.e("命令执行失败!");
                        }
                    }
                }
                br.close();
                is.close();
            } catch (Exception e) {
                LogUtil.e(e.toString());
                // On any error, or when no candidate was found, the standard external storage
                // directory is used.
                sdcardPath = Environment.getExternalStorageDirectory().getPath();
            }
            if (TextUtils.isEmpty(sdcardPath)) {
                sdcardPath = Environment.getExternalStorageDirectory().getPath();
            }
        }
        return sdcardPath;
    }

    public static boolean isCanWrite(String share) {
        String path = null;
        // Returns true only when the path is a writable directory and a timestamped test directory
        // can actually be created in it.
        boolean b = new File(share).isDirectory() && new File(share).canWrite();
        if (b) {
            File file = new File(share);
            String absolutePath = file.getAbsolutePath();
            SimpleDateFormat date = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.ENGLISH);
            String s = date.format(new Date());
            File f = new File(absolutePath, "test_" + s);
            boolean mkdirs = f.mkdirs();
            if (mkdirs) {
                // The test directory is removed right away, so a successful check leaves nothing
                // behind.
                f.delete();
                LogUtil.e(share + "写入成功");
                path = absolutePath;
            } else {
                LogUtil.e(share + "写入失败");
            }
        } else {
            LogUtil.e(share + "不可写");
        }
        return path != null;
    }

    /**
     * 写入String到文件中
     */
    private static void writeFileString(String filePath, String fileName, String writeStr) {
        try {
            File fileDir = new File(filePath);
            if (!fileDir.exists()) {// 判断目录是否存在
                fileDir.mkdirs();
            }
            // filePath must end with a separator, because the name is appended directly.
            File file = new File(filePath + fileName);
            if (!file.exists()) {// 判断文件是否存在
                file.createNewFile();
            }
            // The stream truncates the file, so the old content is replaced and not appended to.
            FileOutputStream fos = new FileOutputStream(filePath + fileName);
            byte[] bytes = writeStr.getBytes("utf-8");
            fos.write(bytes);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从文件中读取String
     */
    private static String getFileString(String filePath, String fileName) {
        String content = null;
        try {
            File file = new File(filePath + fileName);
            if (!file.exists()) {
                LogUtil.e(filePath + fileName + " is not exist.");
                // A missing file returns null, which getMyUUID treats as an empty store.
                return null;
            }

            FileInputStream fis = new FileInputStream(file);
            // 将InputStream转换为String
            byte[] buff = new byte[4096];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = fis.read(buff);
            while (len != -1) {
                baos.write(buff, 0, len);
                len = fis.read(buff);
            }
            fis.close();
            baos.close();
            // The bytes are decoded with the platform default charset, while writeFileString
            // encodes with UTF-8.
            content = new String(baos.toByteArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    public static String getSysId(Context context){
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The integer meta-data value is returned as text; "1" is returned only when the
            // package lookup fails.
            return appInfo.metaData.getInt("HOST_SYSID_KEY")+"";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1";
    }
}
