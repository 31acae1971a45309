/*
 * Builds every server address by appending a fixed path to the api_server string resource, which
 * is read through the application instance on each call. With api_server S, getApiUrl("lock/keys")
 * gives S + "api/lock/keys" and getH5Index gives S + "h5/#!/index".
 */
package com.alrozo.renthouse.constant;

import android.content.Context;
import android.text.TextUtils;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.base.BaseApplication;
import com.alrozo.renthouse.manager.UserManager;

/**
 * 所有地址都由资源 api_server（接口服务根地址，以 "/" 结尾）得出
 */
public class ApiConfig {

    /**
     * Needs BaseApplication.onCreate to have run, because getInstance returns null before then.
     */
    private static String getServer() {
        return BaseApplication.getInstance().getString(R.string.api_server);
    }

    /**
     * 接口地址
     */
    public static String getApiUrl(String path) {
        return getServer() + "api/" + path;
    }

    /**
     * H5 页面根地址，以 "/" 结尾
     */
    public static String getH5Domian() {
        return getServer() + "h5/#!/";
    }

    /**
     * H5 首页
     */
    public static String getH5Index() {
        return getH5Domian() + "index";
    }

    public static String getH5URL(Context context, String path) {
        return getH5Domian() + path;
    }

    /**
     * 打开内嵌H5时的地址：上次保存的页面，没有则为首页
     */
    public static String getURLAddress(Context context, String path) {
        // Returns the saved page only when it is non-empty; null or "" falls back to the H5 index.
        String url = UserManager.getURL_H5();
        return TextUtils.isEmpty(url) ? getH5Index() : url;
    }

    /**
     * 版本信息
     */
    public static String getURLVersion(Context context) {
        return getApiUrl("app/version");
    }

    /**
     * 微信 code 换取 access_token
     */
    public static String getWXTokenURL() {
        // Built on the server root directly, without the "api/" prefix that getApiUrl adds.
        return getServer() + "sns/oauth2/access_token";
    }

    /**
     * 微信支付预下单
     */
    public static String getWXPrepayURL() {
        return getApiUrl("pay/prepay");
    }
}
