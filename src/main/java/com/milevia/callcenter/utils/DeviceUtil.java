/*
 * Static queries about the device and this app: the first non-loopback IPv4 address, camera
 * availability, version name and code, whether the app is in the foreground, and the top activity
 * recorded by App. Failures return defaults instead of throwing: an empty string, 0 or false, or
 * "" and 0 for version name and code.
 */
package com.milevia.callcenter.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.milevia.callcenter.App;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 设备、应用信息
 */
public class DeviceUtil {

    /**
     * 本机IPv4地址（第一个非回环地址），取不到时返回空串
     */
    public static String getLocalIP(Context context) {
        try {
            // Interfaces and addresses are walked in the order the system lists them and the first
            // match wins, so with several networks up the result depends on that order.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 摄像头是否可用（能打开即可用）
     */
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            // Opening claims the camera, so it is released in finally on every path. Any
            // exception, such as the camera already being in use, gives false.
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 are enough because only the version name and code are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 应用是否在后台：本应用进程不是前台进程即为后台
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Returns false as soon as a foreground-importance process lists this package. A
                // null process list or no match counts as background.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 栈顶Activity的类名，没有时为空串（由App记录）
     */
    public static String getTopActivity(Context context) {
        return App.getApp().getTopActivity();
    }
}
