/*
 * Answers whether a package name is installed by scanning the list returned by the package
 * manager, and builds a readable multi-line summary of the device's Build fields. On recent
 * Android versions, package visibility rules can limit which packages that list contains.
 */
package cn.solbetix.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageNameCheckUtil {
    /**
     * Does a linear scan with an exact, case-sensitive match. A null packageName throws once the
     * list has any entries.
     */
    public static boolean isAvailable(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager
                .getInstalledPackages(0);
        // A null list from the package manager gives false.
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                if (packageName.equals(packName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Twenty Build values, each after its own label, are separated by newlines with no trailing
     * newline. TIME is appended as a millisecond number, and a null radio version appears as
     * "null".
     */
    public static String getDeviceInfo() {
        return new StringBuffer()
                .append("主板：" + android.os.Build.BOARD)
                .append("\n系统启动程序版本号：" + android.os.Build.BOOTLOADER)
                .append("\n系统定制商：" + android.os.Build.BRAND)
                .append("\ncpu指令集：" + android.os.Build.CPU_ABI)
                .append("\ncpu指令集2：" + android.os.Build.CPU_ABI2)
                .append("\n设置参数：" + android.os.Build.DEVICE)
                .append("\n显示屏参数：" + android.os.Build.DISPLAY)
                .append("\n无线电固件版本：" + android.os.Build.getRadioVersion())
                .append("\n硬件识别码：" + android.os.Build.FINGERPRINT)
                .append("\n硬件名称：" + android.os.Build.HARDWARE)
                .append("\nHOST:" + android.os.Build.HOST)
                .append("\n修订版本列表：" + android.os.Build.ID)
                .append("\n硬件制造商：" + android.os.Build.MANUFACTURER)
                .append("\n版本：" + android.os.Build.MODEL)
                .append("\n硬件序列号：" + android.os.Build.SERIAL)
                .append("\n手机制造商：" + android.os.Build.PRODUCT)
                .append("\n描述Build的标签：" + android.os.Build.TAGS)
                .append("\nTIME:" + android.os.Build.TIME)
                .append("\nbuilder类型：" + android.os.Build.TYPE)
                .append("\nUSER:" + android.os.Build.USER)
                .toString();
    }

}
