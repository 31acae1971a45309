/*
 * Runs the door unlock screen: it loads the cached lock list, fetches a fresh unlock key from the
 * server, and keeps the first lock entry in lockBean for the Bluetooth unlock. A tap on the lock
 * image goes through preLock, which checks the re-login state, location services and location
 * permission, and then openLock, which starts BluetoothManager.openSDK with the shared callBack.
 * That callback then shows success, asks the server for a time-sync command, uploads the lock log,
 * or falls back to a one-time password through getPasswordEvent. An 8-second timer started at each
 * attempt also shows the password fallback if success has not arrived. Boolean fields carry the
 * attempt state between clicks, delayed runnables, Bluetooth callbacks and HTTP responses, and an
 * HTTP 503 passes through outTimeClose into a permanent re-login state.
 */
package com.alrozo.renthouse.activity.lock;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalsavel.lockprotocol.BleLockConnector;

import com.alrozo.intelligentlock.BluetoothCallBack;
import com.alrozo.intelligentlock.BluetoothManager;
import com.alrozo.intelligentlock.bean.LockGps;
import com.alrozo.intelligentlock.bean.LogInfoBean;
import com.alrozo.intelligentlock.constant.Constant;
import com.alrozo.renthouse.R;
import com.alrozo.renthouse.activity.lock.bean.LogBean;
import com.alrozo.renthouse.activity.lock.bean.PasswordEntity;
import com.alrozo.renthouse.activity.lock.bean.SyncTimeBean;
import com.alrozo.renthouse.activity.lock.bean.SyncTimeEntity;
import com.alrozo.renthouse.activity.login.LoginActivity;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.base.BaseApplication;
import com.alrozo.renthouse.base.BaseInjectActivity;
import com.alrozo.renthouse.bean.LockBean;
import com.alrozo.renthouse.bean.LockBeanData;
import com.alrozo.renthouse.bean.LockEntity;
import com.alrozo.renthouse.constant.ActivityManager;
import com.alrozo.renthouse.constant.ApiConfig;
import com.alrozo.renthouse.dialog.LockResultDialog;
import com.alrozo.renthouse.dialog.OneButtonDialog;
import com.alrozo.renthouse.dialog.TwoButtonDialog;
import com.alrozo.renthouse.http.HttpResponseBase;
import com.alrozo.renthouse.listener.MessageEvent;
import com.alrozo.renthouse.manager.UserManager;
import com.alrozo.renthouse.manager.ZhugeEventManager;
import com.alrozo.renthouse.util.LocationUtil;
import com.alrozo.renthouse.util.PermissionUtil;
import com.alrozo.renthouse.view.LockWaveView;

import org.greenrobot.eventbus.EventBus;

/**
 * 门锁打开页面
 */
public class UnLockActivity extends BaseInjectActivity implements View.OnClickListener {
    private ImageView bgIV;
    private ImageView lockIV;
    private TextView searchTV;

    private TextView passwordTV;
    private TextView passwordHintTV;

    private LockWaveView waveView;

    /**
     * Created in getIntentData; every Bluetooth step (open, unlock, time update, disconnect) goes
     * through this one instance.
     */
    private BluetoothManager bluetoothManager = null;
    /**
     * First entry of the lock list, first from the cached JSON and then from each key response;
     * null means there is no usable key, and openLock starts no Bluetooth unlock while it is null.
     */
    private LockBean lockBean = null;

    private LogBean logBean = null;

    /**
     * Value of the "source" intent extra, left empty when the extra is missing or empty; goHouse
     * picks its branch from it.
     */
    private String source = "";

    private boolean openFlag = true;
    /**
     * Set true only by a successful unlock callback and reset to false when an attempt starts with
     * a lockBean; while true, the 8-second fallback and getPasswordEvent do nothing.
     */
    private boolean openResultFlag = false;

    /**
     * Filled by a successful syncLockTime response; readSyncTime reads its sheet id, so it needs
     * that response to have arrived first.
     */
    private SyncTimeBean timeBean = null;
    /**
     * Marks that a one-time password request was already sent during the current attempt, so the
     * 8-second timer and the lock callback do not both send one unprompted; openLock resets it.
     */
    private boolean passwordFlag = false;
    /**
     * Becomes true only when the lock reports the password route through getPassword; failure
     * dialogs are shown only after that.
     */
    private boolean dialogFlag = false;
    /**
     * Set once by a 503 response and never cleared in this class; after that, result dialogs are
     * suppressed and taps lead to the re-login dialog.
     */
    private boolean outFlag = false;

    private UnLockActivity mActivity;

    /**
     * One-time password from the last successful password request; cleared at the start of each
     * attempt so a stale code is not reused.
     */
    private String password = "";

    /**
     * Value of the "lock" intent extra; goHouse uses it together with source.
     */
    private String lockSource = "";

    /**
     * Request code for the location-settings screen, and also for the permission request made when
     * the user returns from it.
     */
    private final int REQUEST_BLUE_LOCATION = 1002;

    private LockResultDialog dialog;
    private TwoButtonDialog tbDialog = new TwoButtonDialog();
    private OneButtonDialog obDialog = new OneButtonDialog();

    /**
     * Gates every failure dialog; getOpenLockKey and openLock set it true, and a retry tap on a
     * dialog that showed a password sets it false.
     */
    private boolean failureFlag = false;
    private LocationUtil locationUtil = null;

    @Override
    protected int setLayoutID() {
        return R.layout.activity_unlock;
    }

    @Override
    protected void getIntentData() {
        // When a source extra is present, a marker is persisted that goHouse later reads and
        // clears.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("source"))) {
            source = getIntent().getStringExtra("source");
            UserManager.saveLockStartH("adr");
        }

        // The "lock" extra persists an entry marker; goHouse uses the presence of that marker to
        // choose its destination.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("lock"))) {
            lockSource = getIntent().getStringExtra("lock");
            UserManager.saveLockEntryStart("lock");
        }
        // Objects created here are used later by click handlers, callbacks and onDestroy, so they
        // must exist before any tap.
        locationUtil = new LocationUtil();
        locationUtil.initLocation(this);
        dialog = new LockResultDialog();
        bluetoothManager = new BluetoothManager();
        mActivity = this;
        // Restores the last cached lock list so a tap before the key response comes back can still
        // use the previous key; an empty list leaves lockBean null.
        String json = UserManager.getLockInfo();
        if (!TextUtils.isEmpty(json)) {
            LockBeanData lockBeanData = gson.fromJson(json, LockBeanData.class);
            if (lockBeanData != null && lockBeanData.getLockAndKeyList() != null &&
                    lockBeanData.getLockAndKeyList().size() > 0) {
                lockBean = lockBeanData.getLockAndKeyList().get(0);
            }
        }
    }

    @Override
    protected void initViews() {
        bgIV = (ImageView) findViewById(R.id.iv_wave_bg);
        lockIV = (ImageView) findViewById(R.id.iv_openlock);
        lockIV.setOnClickListener(this);
        searchTV = (TextView) findViewById(R.id.tv_search);
        searchTV.setOnClickListener(this);

        passwordHintTV = (TextView) findViewById(R.id.tv_password_hint);
        passwordTV = (TextView) findViewById(R.id.tv_password);

        waveView = (LockWaveView) findViewById(R.id.waveview_lock);
        // Requests a fresh key as soon as the screen is built; the response replaces lockBean or
        // clears it.
        getOpenLockKey();
        Toast.makeText(this, "请打开蓝牙并靠近门锁", Toast.LENGTH_SHORT).show();
    }


    /**
     * 锁开门记录上传
     */
    private void readLockLog(String body) {
        // An empty body sends no request.
        if (!TextUtils.isEmpty(body)) {
            httpManager.createLockLogRequest(mContext, body, new HttpResponseBase(mContext) {
                @Override
                public void successful(String json) {

                }

                @Override
                public void setDesc() {

                }

                // On an upload error, the Bluetooth connection is dropped and the error code goes
                // to outTimeClose, which acts only on 503.
                @Override
                public void error(int errorCode) {
                    try {
                        bluetoothManager.disMissConnector();
                        outTimeClose(errorCode);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 获取开锁密钥
     */
    private void getOpenLockKey() {
        // Re-enables failure dialogs for the attempt that follows.
        failureFlag = true;
        httpManager.createLockOpenKeyRequest(this, new HttpResponseBase(this) {
            @Override
            public void successful(String json) {
                LockEntity lockEntity = gson.fromJson(json, LockEntity.class);
                // A missing or empty list means the key is no longer valid: the cache and count
                // are wiped, lockBean is nulled, and a one-button dialog sends the user to
                // goHouse.
                if (lockEntity == null || lockEntity.getData() == null || lockEntity.getData().getLockAndKeyList() == null
                        || lockEntity.getData().getLockAndKeyList().size() <= 0) {
                    UserManager.saveLockInfo("");
                    UserManager.saveLockInfoNUM(0);
                    lockBean = null;
                    obDialog.showDialog(mContext, "您的钥匙已被冻结，点击确认进入找房页面", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            obDialog.onDismissDialog();
                            goHouse();
                        }
                    });

                } else {
                    // Keeps the first lock for unlocking, but caches the whole data object and the
                    // list size for later screens.
                    lockBean = lockEntity.getData().getLockAndKeyList().get(0);
                    UserManager.saveLockInfo(gson.toJson(lockEntity.getData()));
                    UserManager.saveLockInfoNUM(lockEntity.getData().getLockAndKeyList().size());
                }
            }

            @Override
            public void error(int errorCode) {
                outTimeClose(errorCode);
            }

            @Override
            public void setDesc() {

            }
        });
    }

    /**
     * 503 表示账号在其他设备登录，延时弹出重新登录提示
     */
    private void outTimeClose(final int errorCode) {
        // The Handler is bound to the thread that calls this method, and the check runs 1000 ms
        // later; any code other than 503 does nothing.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (503 == errorCode) {
                    // outFlag makes sure the re-login dialog is built only once, even if several
                    // requests fail with 503.
                    if (!outFlag) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                outFlag = true;
                                // Nulling lockBean and stopping the animation leave the screen
                                // with no usable key until the user logs in again.
                                lockBean = null;
                                waveView.stopWaveAnimation();
                                bgIV.setVisibility(View.VISIBLE);
                                tbDialog.showDialog(mContext, "您的账号在其他设备登录，请重新登录", "重新登录", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        tbDialog.onDismissDialog();
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, LoginActivity.class);
                                        startActivity(intent);
                                        // Posts the same event that goHouse sends, then removes
                                        // this screen from the activity stack before finishing.
                                        EventBus.getDefault().post(new MessageEvent("entry_by_person"));
                                        ActivityManager.popActivity();
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }, 1000);
    }

    /**
     * 校准锁时间，要去服务端获得锁的时间
     */
    private void syncLockTime(String lockID) {
        // An empty lock id sends no request.
        if (!TextUtils.isEmpty(lockID)) {
            httpManager.createLockAnsycTimeRequest(mContext, lockID, new HttpResponseBase(mContext) {
                @Override
                public void successful(String json) {
                    SyncTimeEntity syncTimeEntity = gson.fromJson(json, SyncTimeEntity.class);
                    // With a valid time command, it stores timeBean and sends the command to the
                    // lock through updateLockTime; the lock's answer comes back through callBack,
                    // and readSyncTime there uses timeBean.
                    if (syncTimeEntity != null && syncTimeEntity.getData() != null && syncTimeEntity.getData().getSetTimeData() != null) {
                        timeBean = syncTimeEntity.getData().getSetTimeData();
                        bluetoothManager.updateLockTime(mActivity, lockBean.getMac(), timeBean.getSetTimeCmd(), callBack);
                    }
                }

                // A failed time request drops the Bluetooth connection; outTimeClose handles a
                // 503.
                @Override
                public void error(int errorCode) {
                    bluetoothManager.disMissConnector();
                    outTimeClose(errorCode);
                }

                @Override
                public void setDesc() {

                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        // The search text leaves for the house pages, and the lock image starts the unlock checks.
        switch (view.getId()) {
            case R.id.tv_search:
                goHouse();
                break;
            case R.id.iv_openlock:
                preLock();
                break;
        }
    }

    /**
     * 开锁跳转逻辑的处理
     */
    private void preLock() {
        // Once the account has been signed in elsewhere, any unlock tap only offers re-login;
        // unlike outTimeClose, no event is posted here.
        if (outFlag) {
            tbDialog.showDialog(mContext, "您的账号在其他设备登录，请重新登录", "重新登录", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tbDialog.onDismissDialog();
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivity(intent);
                    ActivityManager.popActivity();
                    finish();
                }
            });
        } else {
            // On API 23 and above, scanning needs location services turned on; the settings screen
            // is opened for a result, and onActivityResult handles the return.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtil.isLocationOpen(getApplicationContext())) {
                tbDialog.showDialog(mContext, "连接蓝牙需要位置信息，请确认是否允许获取位置信息", "允许", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tbDialog.onDismissDialog();
                        Intent enableLocate = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(enableLocate, REQUEST_BLUE_LOCATION);
                    }
                });
            } else if (!PermissionUtil.queryPession(UnLockActivity.this, "android.permission.ACCESS_FINE_LOCATION", 1010, "开锁过程需要位置信息，请确认是否允许获取位置信息")) {
                startLocation();
                openLock();
            }

        }
    }


    /**
     * Starts one unlock attempt: it turns Bluetooth on if needed, guards against overlapping
     * attempts, arms the 8-second password fallback, refreshes the key and starts the Bluetooth
     * unlock with the current lockBean.
     */
    private void openLock() {
        if (lockBean == null) {
            showToast("请重新获取信息！");
        }
        // With Bluetooth off, it only asks to turn it on; no attempt starts, and the user must tap
        // again.
        if (!bluetoothManager.isHasBlue()) {
            bluetoothManager.openBlue(this);
        } else {
            // openFlag keeps a second tap from starting another unlock while one is running. The
            // lock callbacks unlock, readLog and getPassword set it back to true, and so does a
            // tap with no lockBean, which starts no unlock.
            if (openFlag) {
                openFlag = false;
                password = "";
                // The delayed runnable is posted from the UI thread, so the fallback later touches
                // the views on that thread. For example, a tap at 0 s with success reported at 3 s
                // sets openResultFlag, so at 8 s nothing appears; with no success, the password
                // views appear at 8 s with dashes and a password request is sent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new android.os.Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (!openResultFlag) {
                                    passwordHintTV.setVisibility(View.VISIBLE);
                                    passwordTV.setVisibility(View.VISIBLE);
                                    if (TextUtils.isEmpty(passwordTV.getText().toString())) {
                                        setPasswordUI("--------");
                                    }
                                    try {
                                        getPasswordEvent();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }, 1000 * 8);
                    }
                });
                // The key refresh is asynchronous, so this attempt uses whatever lockBean holds
                // right now; the new key serves later taps.
                getOpenLockKey();
                failureFlag = true;
                // Per-attempt flags are reset only when an unlock actually starts, so a tap
                // without a key leaves the previous state alone.
                if (lockBean != null) {
                    openResultFlag = false;
                    bgIV.setVisibility(View.INVISIBLE);
                    waveView.startWaveAnimation();
                    passwordFlag = false;
                    dialogFlag = false;
                    bluetoothManager.openSDK(mActivity, lockBean.getMac(), lockBean.getKey(), callBack);
                } else {
                    openFlag = true;
                }
            } else {
                // A tap while an attempt runs only shows a toast.
                showToast("正在开锁中...");
            }
            // Records a tracking event for every tap made while Bluetooth is on, whether or not an
            // attempt started.
            ZhugeEventManager.setEvent(this, "开锁-点击开锁");
        }
    }


    /**
     * 跳转页面
     */
    private void goHouse() {
        // After a 503, home pages are told to change their state before this screen leaves.
        if (outFlag) {
            EventBus.getDefault().post(new MessageEvent("entry_by_person"));
        }
        // With the persisted entry marker set and no source extra, it opens the H5 index with
        // source "adr" and keeps the marker.
        if (!TextUtils.isEmpty(UserManager.getLockEntryStart()) && TextUtils.isEmpty(source)) {
            Intent intent = new Intent();
            UserManager.saveURL_H5(ApiConfig.getH5Index());
            intent.setClass(this, NativeH5WebActivity.class);
            if (!TextUtils.isEmpty(UserManager.getLockStartH())) {
                UserManager.saveLockStartH("");
            }
            intent.putExtra("source", "adr");

            startActivity(intent);
            ZhugeEventManager.setEvent(UnLockActivity.this, "开锁-点击地图找房");
            ActivityManager.popActivity();
            finish();
        } else {
            // With no source and no marker, it clears the markers and opens the H5 index with
            // source "entry_by_person".
            if (TextUtils.isEmpty(source)) {
                if (!TextUtils.isEmpty(UserManager.getLockEntryStart())) {
                    UserManager.saveLockEntryStart("");
                }
                Intent intent = new Intent();
                UserManager.saveURL_H5(ApiConfig.getH5Index());
                intent.setClass(this, NativeH5WebActivity.class);
                if (!TextUtils.isEmpty(UserManager.getLockStartH())) {
                    UserManager.saveLockStartH("");
                }
                intent.putExtra("source", "entry_by_person");
                startActivity(intent);
                ZhugeEventManager.setEvent(UnLockActivity.this, "开锁-点击地图找房");
                ActivityManager.popActivity();
                finish();
            } else {
                // For source "adr" with a lock extra, the H5 index opens; the "adr" source extra
                // is added only when the start marker was still set.
                if ("adr".equals(source) && !TextUtils.isEmpty(lockSource)) {
                    if (!TextUtils.isEmpty(UserManager.getLockEntryStart())) {
                        UserManager.saveLockEntryStart("");
                    }
                    Intent intent = new Intent();
                    UserManager.saveURL_H5(ApiConfig.getH5Index());
                    intent.setClass(this, NativeH5WebActivity.class);
                    if (!TextUtils.isEmpty(UserManager.getLockStartH())) {
                        UserManager.saveLockStartH("");
                        intent.putExtra("source", "adr");
                    }
                    EventBus.getDefault().post(new MessageEvent("entry_by_person"));
                    startActivity(intent);
                    ZhugeEventManager.setEvent(UnLockActivity.this, "开锁-点击地图找房");
                    ActivityManager.popActivity();
                    finish();
                } else {
                    // For source "adr" without a lock extra, it only saves the H5 URL, posts the
                    // event and closes; no new screen is started.
                    if ("adr".equals(source)) {
                        if (!TextUtils.isEmpty(UserManager.getLockEntryStart())) {
                            UserManager.saveLockEntryStart("");
                        }
                        UserManager.saveURL_H5(ApiConfig.getH5Index());
                        EventBus.getDefault().post(new MessageEvent("entry_by_person"));
                        ZhugeEventManager.setEvent(UnLockActivity.this, "开锁-点击地图找房");
                        ActivityManager.popActivity();
                        finish();
                    } else {
                        // Any other source only clears the entry marker and closes this screen.
                        if (!TextUtils.isEmpty(UserManager.getLockEntryStart())) {
                            UserManager.saveLockEntryStart("");
                        }
                        ActivityManager.popActivity();
                        ZhugeEventManager.setEvent(UnLockActivity.this, "开锁-点击地图找房");
                        finish();
                    }
                }
            }
        }

    }

    /**
     * Formats a password for display by inserting two spaces after the fourth character. For
     * example, "12345678" becomes "1234  5678" and the "--------" placeholder becomes "----
     * ----"; empty strings or strings of four characters or fewer leave the text as it was.
     */
    private void setPasswordUI(String password) {
        try {
            if (!TextUtils.isEmpty(password) && password.length() > 4) {
                StringBuilder stringBuilder = new StringBuilder(password);
                stringBuilder.insert(4, "  ");
                passwordTV.setText(stringBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the one-time password fallback; it is called from the 8-second timer and from the
     * lock's getPassword callback, both on the UI thread. It shows a password already known, or
     * requests one, and it opens the failure dialog only when dialogFlag, failureFlag and not
     * outFlag all hold.
     */
    private synchronized void getPasswordEvent() {
        if (!openResultFlag) {
            // A password from an earlier call is shown again, and the dialog carries it, so a
            // second call sends no new request.
            if (!TextUtils.isEmpty(password)) {//已经获取了紧急密码
                try {
                    setPasswordUI(password);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dialogFlag) {
                    if (!outFlag) {
                        if (failureFlag) {
                            try {
                                dialog.showFailureDialog(mContext, password, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        failureFlag = false;
                                        dialog.onDismissDialog();
                                        ZhugeEventManager.setEvent(mContext, "开锁-重新开锁");
                                        if (lockBean != null)
                                            preLock();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {//未获取紧急密码
                // A request is sent on the first call of an attempt, or on any call after the lock
                // reported the password route. For example, the timer fires first (passwordFlag
                // false), sets the flag and sends a request; the later getPassword call, with
                // dialogFlag true, either finds the password or requests again.
                if (!passwordFlag || dialogFlag) {
                    // A repeat call without network shows the failure dialog with no password and
                    // returns before sending a request; checkNetworkState gives the network state.
                    if (passwordFlag && !checkNetworkState()) {
                        if (dialogFlag) {
                            if (!outFlag) {
                                if (failureFlag) {
                                    try {
                                        dialog.showFailureDialog(mContext, "", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.onDismissDialog();
                                                ZhugeEventManager.setEvent(mContext, "开锁-重新开锁");
                                                if (lockBean != null)
                                                    preLock();
                                            }
                                        });
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        passwordFlag = true;
                    }
                    // The lock id is turned into a string for the request; the response fills
                    // password and may open the dialog.
                    httpManager.createLockPwdRequest(mContext, lockBean.getLockId() + "", new HttpResponseBase(mContext) {
                        @Override
                        public void successful(String json) {
                            PasswordEntity passwordEntity = gson.fromJson(json, PasswordEntity.class);
                            // Only a non-empty once-password is stored; it is shown at once, and
                            // the dialog repeats it when the gates allow.
                            if (passwordEntity != null && passwordEntity.getData() != null && !TextUtils.isEmpty(passwordEntity.getData().getOncePwd())) {
                                password = passwordEntity.getData().getOncePwd();
                                setPasswordUI(password);
                                if (dialogFlag) {
                                    if (!outFlag) {
                                        if (failureFlag) {
                                            try {
                                                dialog.showFailureDialog(mContext, password, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        failureFlag = false;
                                                        dialog.onDismissDialog();
                                                        ZhugeEventManager.setEvent(mContext, "开锁-重新开锁");
                                                        if (lockBean != null)
                                                            preLock();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A response without a password restores the dashed placeholder
                                // and offers a retry dialog with no password.
                                setPasswordUI("--------");
                                if (dialogFlag) {
                                    if (!outFlag) {
                                        if (failureFlag) {
                                            try {
                                                dialog.showFailureDialog(mContext, "", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog.onDismissDialog();
                                                        ZhugeEventManager.setEvent(mContext, "开锁-重新开锁");
                                                        if (lockBean != null)
                                                            preLock();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void setDesc() {

                        }

                        @Override
                        public void error(int errorCode) {
                            // A 503 goes to the delayed re-login flow; other errors offer the
                            // retry dialog with no password, under the same gates.
                            if (503 == errorCode) {
                                try {
                                    outTimeClose(errorCode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (dialogFlag) {
                                    if (!outFlag) {
                                        if (failureFlag) {
                                            try {
                                                dialog.showFailureDialog(mContext, "", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog.onDismissDialog();
                                                        ZhugeEventManager.setEvent(mContext, "开锁-重新开锁");
                                                        if (lockBean != null)
                                                            preLock();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * 蓝牙控制回调
     */
    private BluetoothCallBack callBack = new BluetoothCallBack() {
        @Override
        public void unlock(int code) {
            // Every result code ends the current attempt, so a new tap can start another one.
            openFlag = true;
            if (Constant.SUCCESS_LOCK == code) {//开锁成功
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            waveView.stopWaveAnimation();
                            bgIV.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marking success here stops the pending 8-second fallback and any later
                        // getPasswordEvent call from showing the password.
                        openResultFlag = true;
                        if (!outFlag)
                            try {
                                dialog.showSucessDialog(mContext);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }
                });

            } else {
                // A lock asking for time sync stops the animation and starts syncLockTime, which
                // sends the server's time command back to the lock.
                if (Constant.ANSYC_TIME == code) {//开锁需要同步时间
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waveView.stopWaveAnimation();
                            bgIV.setVisibility(View.VISIBLE);
                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (lockBean != null)
                                syncLockTime(lockBean.getLockId());
                        }
                    });

                } else {
                    // Code 3 is handled the same way as the ANSYC_TIME code.
                    if (3 == code) {//需要同步时间
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                waveView.stopWaveAnimation();
                                bgIV.setVisibility(View.VISIBLE);
                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (lockBean != null)
                                    syncLockTime(lockBean.getLockId());
                            }
                        });
                    } else {
                        // A failed connection only stops the animation; result codes not handled
                        // above leave the animation running.
                        if (Constant.NO_CONNECTOR == code) {//连接蓝牙失败
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    waveView.stopWaveAnimation();
                                    bgIV.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }
            }
        }

        @Override
        public void readLog(final LogInfoBean logInfoBean) {
            try {
                openFlag = true;
                if (!outFlag && logInfoBean != null) {
                    logInfoBean.setLockId(lockBean.getLockId());
                    LockGps lockGps = new LockGps();
                    lockGps.setLat(BaseApplication.getInstance().getLatitude());
                    lockGps.setLng(BaseApplication.getInstance().getLongitude());
                    logInfoBean.setLockGPS(lockGps);
                    final String body = gson.toJson(logInfoBean);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            readLockLog(body);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void readSyncTime(final String cmd) {
            try {
                if (!outFlag)
                    httpManager.createLockSheetRequest(mContext, lockBean.getLockId() + "", cmd, timeBean.getSheetId(), new HttpResponseBase(mContext) {
                        @Override
                        public void successful(String json) {
                        }

                        @Override
                        public void setDesc() {

                        }

                        @Override
                        public void error(int errorCode) {
                            try {
                                bluetoothManager.disMissConnector();
                                outTimeClose(errorCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void getPassword() {
            openFlag = true;
            if (!outFlag) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waveView.stopWaveAnimation();
                        bgIV.setVisibility(View.VISIBLE);
                    }
                });
                try {
                    dialogFlag = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getPasswordEvent();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void startLocation() {
        locationUtil.startLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1010: {
                if (grantResults == null || grantResults.length == 0) {
                    showToast("请允许位置信息后，重新开锁！");
                } else {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startLocation();
                        openLock();
                    } else {
                        showToast("请允许位置信息后，重新开锁！");
                    }
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from location settings with location still off, the screen closes; with it on
        // but coarse location not granted, both location permissions are requested; the unlock
        // waits for the next tap.
        if (requestCode == REQUEST_BLUE_LOCATION) {
            if (PermissionUtil.isLocationOpen(getApplicationContext())) {
                if (!(ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_BLUE_LOCATION);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    }
                }
            } else {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // All lock connections are cleared when a BluetoothManager was created; exceptions are
        // caught so super.onDestroy still runs.
        try {
            if (bluetoothManager != null) {
                BleLockConnector.clearAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
