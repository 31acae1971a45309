/*
 * Holds app-wide state for the lifetime of the process. onCreate publishes the instance,
 * initialises the preference, folder, image, analytics and map libraries, and then builds a
 * location client that stays idle until startLocation is called. The location values and the
 * pending page callback name are plain fields with setters, which other classes read and write
 * through getInstance. The isDownLoading flag is shared the same way, with no locking around any
 * of these fields.
 */
package com.alrozo.renthouse.base;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.alrozo.renthouse.constant.ApiType;
import com.alrozo.renthouse.listener.MyBDlocationListener;
import com.alrozo.renthouse.manager.SDCardManager;
import com.alrozo.renthouse.util.DeviceUtil;
import com.alrozo.renthouse.util.SharedPreferencesAccess;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zhuge.analysis.stat.ZhugeSDK;

/**
 * 应用：初始化本地配置、文件夹、图片加载、统计、地图与定位，保存定位结果供地图和网页使用
 */
public class BaseApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null only before the application object has
     * been created.
     */
    private static BaseApplication instance;

    private LocationClient mLocationClient;
    private String city;
    private String latitude;
    private String longitude;
    private String address;
    /**
     * 定位地址对象的 JSON
     */
    private String mAdd;
    /**
     * 网页等待定位结果的 JS 回调名
     */
    private String callBackName;
    /**
     * 正在下载新版本
     */
    private boolean isDownLoading;

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before any library init, so code inside those inits that calls getInstance
        // already finds the application.
        instance = this;
        SharedPreferencesAccess.init(this);
        SDCardManager.initPath(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ZhugeSDK.getInstance().init(this);
        // The map SDK is initialised here, at application start, before any activity inflates a
        // map view.
        SDKInitializer.initialize(this);

        // Built once per process and only configured here; fixes begin when startLocation calls
        // start().
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new MyBDlocationListener());
        LocationClientOption option = new LocationClientOption();
        // Asks for bd09ll coordinates, a 1000 ms interval between fixes and address lookup, so
        // each fix carries a street address as well as latitude and longitude.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * 接口环境：接口服务在本机
     */
    public static ApiType apiUrlType() {
        // Unconditional: every caller gets LOCAL and nothing here reads a build flag.
        return ApiType.LOCAL;
    }

    public String getChannelNum() {
        return DeviceUtil.getChannel(this);
    }

    public LocationClient getmLocationClient() {
        return mLocationClient;
    }

    public void startLocation() {
        // Relies on the client built in onCreate, so it is valid only after the application has
        // been created.
        mLocationClient.start();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getmAdd() {
        return mAdd;
    }

    public void setmAdd(String mAdd) {
        this.mAdd = mAdd;
    }

    public String getCallBackName() {
        return callBackName;
    }

    public void setCallBackName(String callBackName) {
        this.callBackName = callBackName;
    }

    public boolean isDownLoading() {
        return isDownLoading;
    }

    public void setDownLoading(boolean downLoading) {
        isDownLoading = downLoading;
    }
}
