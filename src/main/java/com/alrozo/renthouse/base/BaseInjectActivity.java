/*
 * Base for activities that need a context, a Gson, an HttpManager and a loading dialog. onCreate
 * fixes the order in which subclass hooks run: set the layout, push onto ActivityManager's stack,
 * read intent data, then set up views. Subclasses also supply startLocation, which the permission
 * callback invokes once location access for request code 10002 is granted.
 */
package com.alrozo.renthouse.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrozo.renthouse.constant.ActivityManager;
import com.alrozo.renthouse.dialog.WeLoadingDialog;
import com.alrozo.renthouse.http.HttpManager;
import com.alrozo.renthouse.util.DeviceUtil;

/**
 * 开锁、地图、登录界面的基类：准备 mContext/gson/httpManager，设置布局，入栈，再取界面数据并初始化控件
 */
public abstract class BaseInjectActivity extends Activity {

    protected Context mContext;
    protected Gson gson;
    protected HttpManager httpManager;
    /**
     * Created on the first showProgressDialog and reused after that, so each activity has at most
     * one loading dialog.
     */
    private WeLoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        gson = new Gson();
        httpManager = new HttpManager();
        // The layout is set before getIntentData and initViews so that both can find views, and
        // getIntentData runs first so initViews can use the values it read.
        setContentView(setLayoutID());
        ActivityManager.pushActivity(this);
        getIntentData();
        initViews();
    }

    protected abstract int setLayoutID();

    protected abstract void getIntentData();

    protected abstract void initViews();

    /**
     * 定位权限已有或刚被允许时开始定位
     */
    public abstract void startLocation();

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected boolean checkNetworkState() {
        return DeviceUtil.isNetWorkConnect(this);
    }

    public void showProgressDialog(String text) {
        if (progressDialog == null) {
            progressDialog = new WeLoadingDialog(this);
        }
        progressDialog.setTipText(text).show();
    }

    public void dismissProgressDialog() {
        // Does nothing if no dialog was ever created or if it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only the first grant result is checked. Any other request code, an empty result or a denial
     * goes to the default handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 10002：定位权限
        if (requestCode == 10002 && grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
