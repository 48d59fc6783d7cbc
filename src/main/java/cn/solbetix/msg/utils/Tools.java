/*
 * Static helpers for package information and for a persistent device identifier. getMyUUID keeps
 * the identifier both in a file under the storage root returned by getSDCardPath and in the
 * PHONE_DEVICE_UUID preference, and reconciles the two on every call. When both are empty it
 * derives a new identifier with getTheDeviceId, or uses a random UUID if that fails. getSDCardPath
 * uses isCanWrite to probe mount points, and writeFileString and getFileString do the raw file
 * reads and writes.
 */
package cn.solbetix.msg.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.SPUtil;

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
    /**
     * 获取当前应用版本名
     */
    public static String getCurrentVersion(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
        return pi.versionName;
    }
	
	// 得到设备的id
	public static String getTheDeviceId(Context context) {
		String theDeviceId = null;
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null result into the text "null" rather than failing.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = ""
					+ Settings.Secure.getString(context
							.getContentResolver(),
							Settings.Secure.ANDROID_ID);
			// The high 64 bits come from the Android ID hash. The low 64 bits put the device-id
			// hash in the upper half, OR-ed with the SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			theDeviceId = deviceUuid.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return theDeviceId;
	}

	/**
	 * 根据IMEI生成唯一设备码    
	 */
	public static String getMyUUID(Context application) {
		// fileDir ends in "/" because writeFileString and getFileString join path and fileName
		// without a separator.
		String fileDir = getSDCardPath() + "/libs/";
		String fileName = application.getPackageName() + "_deviceId";

		// Locking on the passed context serializes callers that use the same object, so two of
		// them cannot both generate and write different identifiers.
		synchronized (application) {
			String uuid = null;
			String spUuid = null;
			String fileUuid = null;

			fileUuid = getFileString(fileDir, fileName);

			spUuid = SPUtil.getString("PHONE_DEVICE_UUID", null);

			if (!TextUtils.isEmpty(fileUuid) && !TextUtils.isEmpty(spUuid) && fileUuid.equals(spUuid)) {
				uuid = fileUuid;

				return uuid;
			}

			if (!TextUtils.isEmpty(fileUuid) && TextUtils.isEmpty(spUuid)) {
				SPUtil.putString("PHONE_DEVICE_UUID", fileUuid);
				uuid = fileUuid;

				return uuid;
			}

			// From here on the preference value wins: it is copied to the file when the file is
			// missing or differs.
			if (!TextUtils.isEmpty(spUuid) && TextUtils.isEmpty(fileUuid)) {
				writeFileString(fileDir, fileName, spUuid);
				uuid = spUuid;

				return uuid;
			}

			if (!TextUtils.isEmpty(fileUuid) && !TextUtils.isEmpty(spUuid) && !fileUuid.equals(spUuid)) {
				writeFileString(fileDir, fileName, spUuid);
				uuid = spUuid;

				return uuid;
			}

			if (TextUtils.isEmpty(fileUuid) && TextUtils.isEmpty(spUuid)) {
				uuid = getTheDeviceId(application);
				if (TextUtils.isEmpty(uuid)) {
					// A random UUID without dashes and in upper case, for example 32 hex digits
					// such as "3F2A…", is used when no device-derived id is available.
					uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
				}

				writeFileString(fileDir, fileName, uuid);
				SPUtil.putString("PHONE_DEVICE_UUID", uuid);

				return uuid;
			}

			return uuid;
		}
	}

	public static String getSDCardPath() {
		// With storage mounted, the standard directory is used. Otherwise /proc/mounts is scanned
		// for a writable mount point.
		boolean bEqual = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (bEqual){
			return Environment.getExternalStorageDirectory().getPath();
		}else{
			String path = "";
			Runtime runtime = Runtime.getRuntime();
			Process proces = null;

			try {
				proces = runtime.exec("cat /proc/mounts");
				String line;
				BufferedInputStream in = new BufferedInputStream(proces.getInputStream());
				BufferedReader read = new BufferedReader(new InputStreamReader(in));
				while((line = read.readLine()) != null){
					if(line.contains("storage") || line.contains("emulated") || line.contains("sdcard") ){
						// In /proc/mounts lines, the second space-separated field is the mount
						// point. Lines with fewer than 5 fields are skipped.
						String columns[] = line.split(" ");
						if(columns != null && columns.length >= 5) {
							path = columns[1].replace("/.android_secure", "");

							//一级目录可写
							if(isCanWrite(path)){
								return path;
							}else{
								File directory = new File(path);

								// 再次检查目录
								if (directory.isDirectory()) {
									// If the mount point itself is not writable, its first listed
									// child is tried. If it cannot be listed, "<path>/0" is tried
									// instead.
									File[] files = directory.listFiles();

									// 直接取第一个目录
									if (files != null && files.length > 0) {
										String userId = files[0].getAbsolutePath();

										//二级目录可写
										if(isCanWrite(userId)){
											return userId;
										}

									} else if (files == null) {
										String userId = directory.getAbsolutePath() + "/" + "0";

										//二级目录可写
										if(isCanWrite(userId)){
											return userId;
										}
									}
								}
							}
						}
					}
					int i2 = proces.waitFor();
					if(i2 != 0 && i2 == 1){
						LogUtil.e("命令执行失败!");
					}
				}
				read.close();
				in.close();
			}catch (Exception e){
				LogUtil.e(e.toString());
				// Both on an exception and when no candidate works, the method falls back to the
				// standard external storage directory.
				return Environment.getExternalStorageDirectory().getPath();
			}

			return Environment.getExternalStorageDirectory().getPath();
		}
	}

	public static boolean isCanWrite(String path){
		String writePath = null;

		File test = new File(path);
		if(test.isDirectory() && test.canWrite()){
			writePath = test.getAbsolutePath();

			// Writability is proved by creating and deleting a directory named with the current
			// second, such as "test_05032021_142530". If mkdirs fails, for example because that
			// name already exists, the method returns false.
			SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.ENGLISH);
			String formated = format.format(new Date());

			File tempFile = new File(writePath, "test" + "_" + formated);

			boolean mkdirs = tempFile.mkdirs();

			if(mkdirs){
				tempFile.delete();
				LogUtil.e(path  + "写入成功");
				return true;
			}else{
				LogUtil.e(path  + "写入失败");
			}
		}else{
			LogUtil.e(path  + "不可写");
		}

		return false;
	}

	/**
     * 把参数内容写到文件中 *
     */
    private static void writeFileString(String path, String fileName, String content) {
        try {
        	File pathFile = new File(path);
			// The parent directories are created first, then the file. The stream then replaces
			// any previous content with the UTF-8 bytes.
			if(!pathFile.exists()){
				pathFile.mkdirs();
			}
			
        	File file = new File(path + fileName);
        	if(!file.exists()){
        		file.createNewFile();
        	}
        	
            FileOutputStream fout = new FileOutputStream(path + fileName);
            byte[] bytes = content.getBytes("utf-8");
            fout.write(bytes);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把文件里面的内容给提取出来 *
     */
    private static String getFileString(String path, String fileName) {
        String string = null;
        try {
            File file = new File(path + fileName);
            // Returns null for a missing file and also on any read error, which getMyUUID treats
            // as "no file value".
            if(!file.exists()){
            	LogUtil.e(path + fileName + " is not exist.");
            	return null;
            }
            
            FileInputStream fin = new FileInputStream(file);
            byte[] buffer = new byte[4 * 1024];
            int len = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads the whole file in 4 KB chunks and then decodes it with the platform default
            // charset.
            len = fin.read(buffer);
            while (len != -1) {
                baos.write(buffer, 0, len);
                len = fin.read(buffer);
            }
            fin.close();
            baos.close();
            string = new String(baos.toByteArray());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * 获取渠道号，在AndroidManifest.xml中配置的meta-data中：android:name = "HOST_SYSID_KEY"
     *
     * @param context
     * @return SysId
     */
    public static String getSysId(Context context) {
        String sysId = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The meta-data value is read as an int and turned into text. If the package is not
            // found, "1" is returned.
            sysId = info.metaData.getInt("HOST_SYSID_KEY") + "";
        } catch (PackageManager.NameNotFoundException e) {
            sysId = "1";
            e.printStackTrace();
        }
        return sysId;
    }
}
