/*
 * Uses the application's shared location client; initLocation must run before startLocation, which
 * otherwise calls on a null field. The activity argument is not used.
 */
package com.alrozo.renthouse.util;

import android.app.Activity;

import com.baidu.location.LocationClient;
import com.alrozo.renthouse.base.BaseApplication;

/**
 * 开锁界面的定位：用应用的定位客户端，结果由 MyBDlocationListener 存入 BaseApplication
 */
public class LocationUtil {

    private LocationClient mLocationClient;

    public void initLocation(Activity activity) {
        mLocationClient = BaseApplication.getInstance().getmLocationClient();
    }

    public void startLocation() {
        mLocationClient.start();
    }
}
