/*
 * Launch screen. When it is the task root, it alternates between two splash images across
 * launches, asks for phone-state permission so it can store the device ID and start the Baidu map
 * SDK, and sets up Bugly crash reporting. After two seconds it routes by stored UserManager state:
 * the first launch goes to StartActivity, saved keys go to the unlock or lock list screen, and
 * everything else goes to the H5 web page. getOpenLockKey is a server-driven version of the same
 * routing that also saves the fetched keys. Each route that starts an activity also finishes the
 * splash, so Back does not return to it.
 */
package com.alrozo.renthouse.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.bugly.crashreport.CrashReport;
import com.alrozo.renthouse.R;
import com.alrozo.renthouse.activity.lock.LockListActivity;
import com.alrozo.renthouse.activity.lock.UnLockActivity;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.base.BaseActivity;
import com.alrozo.renthouse.bean.LockEntity;
import com.alrozo.renthouse.constant.ActivityManager;
import com.alrozo.renthouse.http.HttpManager;
import com.alrozo.renthouse.http.HttpResponseBase;
import com.alrozo.renthouse.manager.UserManager;
import com.alrozo.renthouse.util.DeviceUtil;
import com.alrozo.renthouse.util.PermissionUtil;

/**
 * 类描述:欢迎页 SplashActivity
 */
public class SplashActivity extends BaseActivity {
    private Context mContext;
    private HttpManager httpManager;
    private Gson gson;
    private ImageView splashIV;
    /**
     * Request code that ties the phone-state permission prompt to its branch in
     * onRequestPermissionsResult.
     */
    public final int PESSION_READ_PHONE_CODE = 10003;


    @Override
    protected void initIntentDatas() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Overridden with an empty body, so calls to it from this activity do nothing.
     */
    @Override
    public void showProgressDialog(String msg, boolean isShowBg) {

    }

    @Override
    public void dismissProgressDialog() {

    }

    @Override
    protected void initWeViews() {
        // gson and httpManager are used only by getOpenLockKey.
        gson = new Gson();
        mContext = this;
        httpManager = new HttpManager();
        splashIV = (ImageView) findViewById(R.id.iv_splash);

        // If another activity already sits below this one in its task, the splash closes at once
        // and skips all setup and routing.
        if (!isTaskRoot()) {
            finish();
        } else {
            // The saved flag flips on each launch: an empty value shows splash1 and stores
            // "splash", and the next launch shows splash2 and clears it, so the two images
            // alternate.
            if (TextUtils.isEmpty(UserManager.getSplash())) {
                splashIV.setImageResource(R.drawable.splash1);
                UserManager.saveSplash("splash");
            } else {
                splashIV.setImageResource(R.drawable.splash2);
                UserManager.saveSplash("");
            }
            //获取Imei码存在本地 即刻初始化百度sdk
            if (!PermissionUtil.queryPession(this, Manifest.permission.READ_PHONE_STATE,
                    PESSION_READ_PHONE_CODE, "应用需要获取手机状态，请确认是否允许获取状态信息")) {
                UserManager.saveEimi(DeviceUtil.getDeviceId(this));
                SDKInitializer.initialize(getApplicationContext());
            }
            //初始化Bugly组件
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
            strategy.setAppChannel(DeviceUtil.getChannel(this));   //设置渠道
            strategy.setAppVersion(DeviceUtil.getVersionName(this));      //应用的版本
            strategy.setAppPackageName("com.alrozo.renthouse");  //设置包名
            strategy.setAppReportDelay(10000);   //改变默认的上报延迟时间为10s
            CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", true, strategy);
            // finish() does not return from this method, so the delayed routing below is still
            // posted.
            if (ActivityManager.isEmpity()) {
                finish();
            }
            // The Handler is bound to the main thread's looper, and the 2000 ms delay keeps the
            // splash visible before handleLogin picks the next screen.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleLogin();
                }
            }, 2000);
        }

    }

    /**
     * 判断是否第一次进入app 第一次则进入引导页 非第一次则判断是否有锁进入解锁页面
     */
    private void handleLogin() {
        // An empty first-setup value means first launch: it is set to "install" and StartActivity
        // opens. Later launches check the saved lock info: a count above 1 opens LockListActivity,
        // otherwise UnLockActivity opens, so counts of 1 and 0 both unlock. Without lock info both
        // branches open NativeH5WebActivity, and only the phone branch clears the saved H5 URL
        // first.
        String firstSetup = UserManager.getFirstSetup();
        Intent intent = new Intent();
        if (TextUtils.isEmpty(firstSetup)) {
            UserManager.saveFirstSetup("install");
            intent.setClass(this, StartActivity.class);
        } else {
            //非第一次打开
            if (!TextUtils.isEmpty(UserManager.getLockInfo())) {
                //解锁
                if (UserManager.getLockInfoNUM() > 1) {
                    //钥匙包多个钥匙 列表显示
                    intent.setClass(this, LockListActivity.class);
                } else {
                    //钥匙包一个钥匙 解锁界面
                    intent.setClass(this, UnLockActivity.class);
                }
            } else if (!TextUtils.isEmpty(UserManager.getPhone())) {
                //有手机号
                UserManager.saveURL_H5("");  //原声无需
                intent.setClass(this, NativeH5WebActivity.class);
            } else {
                //无手机号
                intent.setClass(this, NativeH5WebActivity.class);
            }
        }
        // Finishing after starting the next screen removes the splash from the back stack.
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Fetches the open keys and routes on the result. One entry saves the data as JSON with count
     * 1 and opens UnLockActivity, n entries save count n and open LockListActivity, and a null or
     * empty list falls back to the web page.
     */
    private void getOpenLockKey() {
        httpManager.createLockOpenKeyRequest(this, new HttpResponseBase(this) {
            @Override
            public void successful(String data) {
                // A JsonSyntaxException from parsing is caught and ignored, so a malformed body
                // starts no activity and leaves the splash open.
                try {
                    Intent intent = new Intent();
                    LockEntity lockEntity = gson.fromJson(data, LockEntity.class);
                    if (lockEntity != null && lockEntity.getData() != null && lockEntity.getData().getLockAndKeyList() != null
                            && lockEntity.getData().getLockAndKeyList().size() > 0) {
                        if (lockEntity.getData().getLockAndKeyList().size() == 1) {
                            //钥匙包一个钥匙 解锁界面
                            String info = gson.toJson(lockEntity.getData());
                            UserManager.saveLockInfo(info);
                            UserManager.saveLockInfoNUM(1);
                            intent.setClass(mContext, UnLockActivity.class);
                        } else {
                            //钥匙包多个钥匙 列表显示
                            String info = gson.toJson(lockEntity.getData());
                            UserManager.saveLockInfo(info);
                            UserManager.saveLockInfoNUM(lockEntity.getData().getLockAndKeyList().size());
                            intent.setClass(mContext, LockListActivity.class);
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(UserManager.getPhone())) {
                            //有手机号
                            UserManager.saveURL_H5("");  //原声无需
                            intent.setClass(mContext, NativeH5WebActivity.class);
                        } else {
                            //无手机号
                            intent.setClass(mContext, NativeH5WebActivity.class);
                        }
                        startActivity(intent);
                        finish();
                    }
                } catch (JsonSyntaxException e) {
                }
            }

            @Override
            public void error(int code) {
                Intent intent = new Intent();
                // HTTP 503 goes straight to the web page and ignores any cached keys. Other error
                // codes reuse the cached lock info with the same rules as handleLogin.
                if (code == 503) {
                    if (!TextUtils.isEmpty(UserManager.getPhone())) {
                        //有手机号
                        UserManager.saveURL_H5("");  //原声无需
                        intent.setClass(mContext, NativeH5WebActivity.class);
                    } else {
                        //无手机号
                        intent.setClass(mContext, NativeH5WebActivity.class);
                    }
                } else {
                    if (!TextUtils.isEmpty(UserManager.getLockInfo())) {
                        //解锁
                        if (UserManager.getLockInfoNUM() > 1) {
                            //钥匙包多个钥匙 列表显示
                            intent.setClass(mContext, LockListActivity.class);
                        } else {
                            //钥匙包一个钥匙 解锁界面
                            intent.setClass(mContext, UnLockActivity.class);
                        }
                    } else if (!TextUtils.isEmpty(UserManager.getPhone())) {
                        //有手机号
                        UserManager.saveURL_H5("");  //原声无需
                        intent.setClass(mContext, NativeH5WebActivity.class);
                    } else {
                        //无手机号
                        intent.setClass(mContext, NativeH5WebActivity.class);
                    }
                }
                startActivity(intent);
                finish();
            }

            @Override
            public void setDesc() {
                // Supplies the loading text through setLoadDesc on the response handler.
                this.setLoadDesc("加载数据...");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case PESSION_READ_PHONE_CODE:
                // Only one permission is requested under this code, so only the first result is
                // checked. Empty results, as when the prompt is interrupted, count as denied.
                if (grantResults != null && grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UserManager.saveEimi(DeviceUtil.getDeviceId(this));
                    SDKInitializer.initialize(getApplicationContext());
                }
                break;
            default:
                // Other request codes go to the base class handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

}
