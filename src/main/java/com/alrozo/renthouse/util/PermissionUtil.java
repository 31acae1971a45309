/*
 * Runtime-permission helpers. queryPession checks one permission, shows tip as a long toast only
 * when the system says a rationale should be shown, which is typically after an earlier denial,
 * then requests it; readFilePre applies this to external-storage write. isLocationOpen checks
 * system location services, which is separate from permission.
 */
package com.alrozo.renthouse.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * 运行时权限。queryPession/readFilePre 已有权限时返回 false；
 * 返回 true 表示已发起申请，结果回到 onRequestPermissionsResult(requestCode)
 */
public class PermissionUtil {

    public static boolean queryPession(Activity activity, String permission, int requestCode, String tip) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
        }
        // The request dialog is asynchronous, so true means not granted yet and callers should
        // wait for the result.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return true;
    }

    /**
     * 文件读写权限
     */
    public static boolean readFilePre(Activity activity, int requestCode, String tip) {
        return queryPession(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode, tip);
    }

    /**
     * 系统定位服务是否打开
     */
    public static boolean isLocationOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being enabled counts as open.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
