/*
 * Static helpers reading device identity, app version, screen metrics and network state from a
 * Context. Both version getters use getPackageInfo on the app's own package, which is always
 * installed, so its checked NameNotFoundException is rethrown unchecked.
 */
package com.alrozo.renthouse.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备、应用版本与网络信息
 */
public class DeviceUtil {

    /**
     * 渠道号
     */
    private static final String CHANNEL = "android";

    /**
     * 设备号：有电话权限时取 IMEI，否则取 ANDROID_ID，不返回 null
     */
    public static String getDeviceId(Context context) {
        // A null or empty IMEI, like a SecurityException, falls through to ANDROID_ID.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (SecurityException e) {
            // 未授权或系统不再开放 IMEI
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Empty string instead of null keeps the documented never-null result.
        return androidId == null ? "" : androidId;
    }

    public static String getChannel(Context context) {
        // The context is not used; every caller gets the same fixed channel.
        return CHANNEL;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static int getScreenWidth(Context context) {
        // Read from the current display metrics, so the value follows the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 指定包名的应用是否已安装
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra data; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetWorkConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null and thus false; a network that exists but is not connected
        // is also false.
        return info != null && info.isConnected();
    }
}
