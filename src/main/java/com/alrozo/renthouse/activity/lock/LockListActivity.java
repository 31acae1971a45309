/*
 * Shows the user's door-lock keys, filters them by address text, and opens a selected lock over
 * Bluetooth through BluetoothManager, with a server-issued one-time password as the fallback. Keys
 * first load from the JSON cached by UserManager, then from the server at start and on
 * pull-to-refresh; each load replaces allList (every key) and lockList (the rows shown). Tapping a
 * row sets lockBean and passes through openHomeLock's login, location and permission checks to
 * openLock, which starts the SDK open and an 8-second timer. The SDK's results arrive in callBack
 * and lead to success dialogs, time-sync and log uploads, or getPasswordEvent. The boolean fields
 * link these asynchronous paths, and any 503 error goes through outTimeClose to a forced re-login.
 */
package com.alrozo.renthouse.activity.lock;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jalsavel.lockprotocol.BleLockConnector;

import com.alrozo.intelligentlock.BluetoothCallBack;
import com.alrozo.intelligentlock.BluetoothManager;
import com.alrozo.intelligentlock.bean.LockGps;
import com.alrozo.intelligentlock.bean.LogInfoBean;
import com.alrozo.intelligentlock.constant.Constant;
import com.alrozo.renthouse.R;
import com.alrozo.renthouse.activity.lock.adapter.LockAdapter;
import com.alrozo.renthouse.activity.lock.bean.BaseBean;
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
import com.alrozo.renthouse.view.LockHeaderView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LockListActivity extends BaseInjectActivity implements View.OnClickListener {
    /**
     * RecyclerView
     **/
    private RecyclerView recyclerView = null;
    /**
     * EditText
     **/
    private EditText searchET = null;
    /**
     * LinearLayout
     **/
    private LinearLayout cancelLayout = null;
    /**
     * PtrFrameLayout
     **/
    private PtrFrameLayout swipLayout = null;
    /**
     * LockHeaderView
     **/
    private LockHeaderView header = null;

    /**
     * 适配器数据
     **/
    private List<LockBean> lockList = new ArrayList<LockBean>();
    /**
     * allList keeps every key from the last load, while lockList is the list the adapter shows and
     * holds either a copy of allList or the current search results.
     */
    private List<LockBean> allList = new ArrayList<LockBean>();
    /**
     * Matches for the current search text, cleared and rebuilt on each text change and emptied
     * when the search is cleared.
     */
    private List<LockBean> searchList = new ArrayList<LockBean>();

    /**
     * One-time password fetched from the server for the selected lock. openLock sets it to "" and
     * then to null, and getPasswordEvent treats both values as not yet fetched because it tests
     * them with TextUtils.isEmpty.
     */
    private String password = "";
    /**
     * Set from the "lock" intent extra; goHouse checks it together with source to choose how the
     * page is left.
     */
    private String lockSource = "";
    private String source = "";

    /**
     * Becomes true once outTimeClose handles a 503. After that, success and password dialogs and
     * uploads are skipped, and openHomeLock shows the re-login prompt.
     */
    private boolean outFlag = false;
    /**
     * Stops a second open from starting while one is pending. openLock clears it, and the unlock,
     * readLog and getPassword callbacks set it back; it is also set back when no lock is selected.
     */
    private boolean openFlag = true;
    /**
     * Set only when the SDK reports a successful unlock. It stops the 8-second timer and
     * getPasswordEvent from showing a password afterwards.
     */
    private boolean openResultFlag = false;
    /**
     * Records that a password request was already sent during the current open attempt, so the
     * timer path does not send a second one.
     */
    private boolean passwordFlag = false;
    /**
     * Set when the SDK calls getPassword. getPasswordEvent then shows showOpenFailure; while it is
     * false, getPasswordEvent shows showOpenOuttime.
     */
    private boolean dialogFlag = false;
    /**
     * Set by the clear button so that the afterTextChanged call caused by setText("") skips the
     * list reset onClick has already done.
     */
    private boolean cancelFlag = false;

    /**
     * 位置权限常量
     **/
    private final int REQUEST_BLUE_LOCATION = 1002;
    /**
     * dialog
     **/
    private LockResultDialog dialog;
    /**
     * tbDialog carries the confirm prompts (re-login, location, set default); obDialog carries
     * only the frozen-key notice.
     */
    private TwoButtonDialog tbDialog = new TwoButtonDialog();
    private OneButtonDialog obDialog = new OneButtonDialog();

    /**
     * Set to true each time an SDK open is sent. It is cleared when a failure dialog with a
     * password is shown, so that dialog appears at most once per attempt.
     */
    private boolean failureFlag = false;
    /**
     * init
     **/
    private BluetoothManager bluetoothManager = null;
    private LockAdapter lockAdapter = null;
    /**
     * Activity reference handed to BluetoothManager calls made from inside anonymous classes,
     * where this would mean the inner class.
     */
    private LockListActivity mActivity;
    /**
     * The key that was tapped last, shared by openLock, the SDK callbacks, time sync and the
     * set-default request. It is set to null when the server returns no keys or a 503 is handled.
     */
    private LockBean lockBean = null;
    private LogBean logBean = null;
    /**
     * Null until a time-sync download succeeds in syncLockTime.
     */
    private SyncTimeBean timeBean = null;
    private LocationUtil locationUtil = null;

    /**
     * 设置布局
     **/
    @Override
    protected int setLayoutID() {
        return R.layout.activity_lock_list;
    }

    /**
     * 获取传递的值
     **/
    @Override
    protected void getIntentData() {
        // A non-empty "source" extra is kept and the LockStartH flag is saved. goHouse later reads
        // both to decide where to go.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("source"))) {
            source = getIntent().getStringExtra("source");
            //将标识置为可进入
            UserManager.saveLockStartH("adr");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("lock"))) {
            lockSource = getIntent().getStringExtra("lock");
            //将标识置为可进入
            UserManager.saveLockEntryStart("lock");
        }
        // 获取存储的钥匙信息
        String json = UserManager.getLockInfo();
        // The cache lets the list appear before the network reply. getOpenLockKey stores "" when
        // the server returns no keys, so an empty value here means nothing is cached.
        if (!TextUtils.isEmpty(json)) {
            LockBeanData lockdata = gson.fromJson(json, LockBeanData.class);
            lockList.addAll(lockdata.getLockAndKeyList());
            allList.addAll(lockdata.getLockAndKeyList());
        }
        mActivity = this;
        // The adapter gets the lockList object itself, so the rest of the code always changes that
        // list in place with clear and addAll followed by notifyDataSetChanged.
        lockAdapter = new LockAdapter(mContext, lockList, itemListener);
        dialog = new LockResultDialog();
        // initView gives lockAdapter to the RecyclerView, so the adapter and managers must already
        // exist before initViews runs.
        bluetoothManager = new BluetoothManager();
    }

    /**
     * 初始化相关控件
     **/
    @Override
    protected void initViews() {
        // initView must run first because getOpenLockKey reads swipLayout to end the refresh
        // animation.
        initView();
        getOpenLockKey();
    }

    /**
     * 初始化页面相关控件
     **/
    private void initView() {
        findViewById(R.id.tv_search).setOnClickListener(this);
        swipLayout = (PtrFrameLayout) findViewById(R.id.refreshlayout_lock);
        recyclerView = (RecyclerView) findViewById(R.id.recycleview_lock);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(lockAdapter);

        searchET = (EditText) findViewById(R.id.et_lock_search);
        cancelLayout = (LinearLayout) findViewById(R.id.layout_lock_clear);
        cancelLayout.setOnClickListener(this);
        addTextWatcher();
        locationUtil = new LocationUtil();
        locationUtil.initLocation(this);
        //搜索框的键盘搜索键点击回调
        searchET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only checks the key code, so the keyboard is hidden on both key down and key up.
                // Returning false lets the EditText still handle Enter itself.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {//修改回车键功能
                    // 先隐藏键盘
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
                }
                return false;
            }
        });
        // The same LockHeaderView is both a UI handler and the header view, so it gets the pull
        // progress it draws and is the view that is shown.
        header = new LockHeaderView(this);
        // 设置头部阻力
        swipLayout.setResistance(1.7f);
        swipLayout.addPtrUIHandler(header);
        // 设置头部的刷新图片大小
        swipLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        // 设置头部刷新View关闭动画时间
        swipLayout.setDurationToClose(200);
        // 设置头部保留时间
        swipLayout.setDurationToCloseHeader(1000);
        // 设置头部是否支持下拉刷新
        swipLayout.setPullToRefresh(true);
        // 保持刷新
        swipLayout.setKeepHeaderWhenRefresh(true);
        swipLayout.setHeaderView(header);
        swipLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list cannot scroll further up, so normal
                // scrolling does not reload the keys.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                        header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getOpenLockKey();
            }
        });
        Toast.makeText(this, "请打开蓝牙并靠近门锁", Toast.LENGTH_SHORT).show();
    }

    /**
     * 下载钥匙的钥匙信息
     **/
    private void getOpenLockKey() {
        // When offline, any running refresh animation is ended and the cached or current list
        // stays as it is.
        if (!checkNetworkState()) {
            if (swipLayout.isRefreshing()) {
                swipLayout.refreshComplete();
            }
            return;
        }
        httpManager.createLockOpenKeyRequest(LockListActivity.this, new HttpResponseBase(LockListActivity.this) {

            @Override
            public void successful(String json) {
                if (swipLayout.isRefreshing()) {
                    swipLayout.refreshComplete();
                }
                LockEntity lockEntity = gson.fromJson(json, LockEntity.class);
                // A non-empty key list replaces both lists and the cached JSON, and the count is
                // saved with it, so the next launch shows these keys.
                if (lockEntity != null && lockEntity.getData() != null && lockEntity.getData().getLockAndKeyList() != null &&
                        lockEntity.getData().getLockAndKeyList().size() > 0) {
                    lockList.clear();
                    allList.clear();
                    lockList.addAll(lockEntity.getData().getLockAndKeyList());
                    allList.addAll(lockEntity.getData().getLockAndKeyList());
                    lockAdapter.notifyDataSetChanged();
                    // 保存数据
                    UserManager.saveLockInfo(gson.toJson(lockEntity.getData()));
                    UserManager.saveLockInfoNUM(lockEntity.getData().getLockAndKeyList().size());
                } else {
                    lockList.clear();
                    allList.clear();
                    lockAdapter.notifyDataSetChanged();
                    // 保存数据
                    UserManager.saveLockInfo("");
                    UserManager.saveLockInfoNUM(0);
                    lockBean = null;
                    obDialog.showDialog(mContext, "您的钥匙已被冻结，点击确认进入找房页面", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            obDialog.onDismissDialog();
                            goHouse();
                        }
                    });
                }
            }

            @Override
            public void error(int errorCode) {
                if (swipLayout.isRefreshing()) {
                    swipLayout.refreshComplete();
                }
                // outTimeClose acts only on 503; other load errors just end the refresh.
                outTimeClose(errorCode);
            }

            @Override
            public void setDesc() {
            }
        });
    }

    /**
     * 开锁相关逻辑判断
     **/
    private void openHomeLock() {
        // Checks run in this order: re-login after a 503, then location services on API 23+, then
        // the runtime location permission, and only after that startLocation and openLock.
        if (outFlag) {
            tbDialog.showDialog(mContext, "您的账号在其他设备登录，请重新登录", "重新登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tbDialog.onDismissDialog();
                    // 重新登录
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivity(intent);
                    ActivityManager.popActivity();
                    finish();
                }
            });
        } else {
            // On API 23 and later with location services switched off, the user is sent to the
            // location settings screen, and onActivityResult handles the return with code 1002.
            if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !PermissionUtil.isLocationOpen(getApplicationContext())) {
                tbDialog.showDialog(mContext, "连接蓝牙需要位置信息，请确认是否允许获取位置信息", "允许", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tbDialog.onDismissDialog();
                        // 提示用户打开定位权限
                        Intent enableLocate = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(enableLocate, REQUEST_BLUE_LOCATION);
                    }
                });
            } else {
                // 没有位置信息权限请求位置信息权限
                if (!PermissionUtil.queryPession(this, Manifest.permission.ACCESS_FINE_LOCATION, 1010
                        , "开锁过程需要位置信息，请确认是否允许获取位置信息")) {
                    startLocation();
                    openLock();
                }
            }
        }
    }

    /**
     * 获取定位
     **/
    @Override
    public void startLocation() {
        locationUtil.startLocation();
    }

    /**
     * 开锁-进入SDK开锁
     **/
    private void openLock() {
        if (null == lockBean) {
            showToast("请重新获取信息！");
        }
        // If Bluetooth is off, openBlue asks to switch it on and nothing else happens; the user
        // has to tap the lock again.
        if (!bluetoothManager.isHasBlue()) {
            //去系统调出蓝牙权限
            bluetoothManager.openBlue(this);
        } else {
            //开锁
            if (openFlag) {
                // Cleared before any other step, so a second tap during this attempt only shows
                // the "正在开锁中..." toast.
                openFlag = false;
                password = "";
                // The Handler is created inside runOnUiThread, so it is bound to the main looper.
                // After 8000 ms without success it calls getPasswordEvent; with dialogFlag still
                // false that leads to a password request and showOpenOuttime.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 如果尚未开锁成功
                                if (!openResultFlag) {
                                    try {
                                        getPasswordEvent();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, 8 * 1000);
                    }
                });
                // 如果已经获取到是那个门锁的钥匙才能够开锁
                if (lockBean != null) {
                    //更新钥匙
                    getOpenLockKey();
                    //重置状态
                    openResultFlag = false;
                    passwordFlag = false;
                    dialogFlag = false;
                    password = null;
                    dialog.onDismissDialog();
                    //发起请求
                    bluetoothManager.openSDK(mActivity, lockBean.getMac(), lockBean.getKey(), callBack);
                    failureFlag = true;
                    // 显示dialog
                    dialog = null;
                    // A new dialog is made for each attempt. The retry listener below calls the
                    // same instance again through the dialog field.
                    dialog = new LockResultDialog();
                    dialog.showOpenDialog(mContext, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.onDismissDialog();
                            ZhugeEventManager.setEvent(mContext, "开锁-重新开锁");
                            // 重新开锁
                            if (lockBean != null) {
                                password = null;
                                passwordFlag = false;
                                dialogFlag = false;
                                openResultFlag = false;
                                bluetoothManager.openSDK(mActivity, lockBean.getMac(), lockBean.getKey(), callBack);
                                failureFlag = true;
                                dialog.showReOpenDialog();
                            }
                        }
                    });
                } else {
                    // No lock selected: no open starts, so no callback would clear the guard.
                    openFlag = true;
                }
            } else {
                showToast("正在开锁中...");
            }
        }
    }

    /**
     * 获取验证权限
     **/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1010 is handled here. Android passes an empty grantResults when the
        // request is interrupted, and that case gets the same prompt as a denial.
        switch (requestCode) {
            case 1010:
                if (grantResults == null || grantResults.length == 0) {
                    showToast("请允许位置信息后，重新开锁！");
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                    openLock();
                } else {
                    showToast("请允许位置信息后，重新开锁！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    // 获取密码显示密码并刷新密码，显示开锁失败
    private synchronized void getPasswordEvent() {

        // synchronized because the 8-second timer, the NO_CONNECTOR code and the getPassword
        // callback can all call it. Example: the timer fires with dialogFlag false and
        // passwordFlag false, so passwordFlag becomes true and a request is sent, and its reply
        // shows showOpenOuttime. If the SDK later calls getPassword, dialogFlag is true and the
        // stored password goes to showOpenFailure.
        if (!openResultFlag) {
            if (!TextUtils.isEmpty(password)) {
                //如果用户没取消，并且存在监听
                if (dialogFlag && !outFlag && failureFlag) {
                    try {
                        failureFlag = false;
                        dialog.showOpenFailure(password);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!dialogFlag && !outFlag) {
                    try {
                        dialog.showOpenOuttime(password);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A request is sent when none has been sent yet, or when the SDK asked for the
                // password.
                if (!passwordFlag || dialogFlag) {
                    // If a request was already sent and there is no network now, the failure
                    // dialog is shown without a password when its conditions hold, and the method
                    // returns. If those conditions do not hold, the code still sends the request
                    // below.
                    if (passwordFlag && !checkNetworkState()) {
                        // 如果没有网络并且用户没有开始重新开锁
                        if (dialogFlag && !outFlag && failureFlag) {
                            try {
                                dialog.showOpenFailure("");
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    } else {
                        passwordFlag = true;
                    }
                    // Sent for the lock in lockBean, with the lock id turned into a string.
                    httpManager.createLockPwdRequest(mContext, "" + lockBean.getLockId(), new HttpResponseBase(mContext) {

                        @Override
                        public void successful(String json) {
                            PasswordEntity passwordEntity = gson.fromJson(json, PasswordEntity.class);
                            // A reply counts only when it has a non-empty once-password. It is
                            // stored in password so later calls to this method show it without
                            // another request.
                            if (passwordEntity != null && passwordEntity.getData() != null && !TextUtils.isEmpty(passwordEntity.getData().getOncePwd())) {
                                password = passwordEntity.getData().getOncePwd();
                                if (dialogFlag && !outFlag && failureFlag) {
                                    try {
                                        failureFlag = false;
                                        dialog.showOpenFailure(password);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!dialogFlag && !outFlag) {
                                    dialog.showOpenOuttime(password);
                                }
                            } else {
                                //如果用户没取消，并且存在监听
                                if (dialogFlag && !outFlag && failureFlag) {
                                    try {
                                        dialog.showOpenFailure("");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void error(int errorCode) {
                            // A 503 leads to the re-login prompt; any other error shows the
                            // failure dialog without a password when its conditions hold.
                            if (503 == errorCode) {
                                try {
                                    outTimeClose(errorCode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //如果用户没取消，并且存在监听
                                if (dialogFlag && !outFlag && failureFlag) {
                                    try {
                                        dialog.showOpenFailure("");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void setDesc() {
                        }
                    });
                }
            }
        }
    }

    /**
     * 同步门锁时间
     **/
    private void syncLockTime(String lockId) {
        // Called when the unlock callback reports ANSYC_TIME or code 3. It downloads the time
        // command for the lock and writes it to the lock over Bluetooth with updateLockTime, using
        // the same callBack.
        if (!TextUtils.isEmpty(lockId)) {
            // 下载同步时间的指令码
            httpManager.createLockAnsycTimeRequest(mContext, lockId, new HttpResponseBase(mContext) {
                @Override
                public void successful(String json) {
                    SyncTimeEntity timeEntity = gson.fromJson(json, SyncTimeEntity.class);
                    // timeBean is kept because readSyncTime later reports its sheet id alongside
                    // the lock's sync cipher.
                    if (timeEntity != null && timeEntity.getData() != null && timeEntity.getData().getSetTimeData() != null) {
                        timeBean = timeEntity.getData().getSetTimeData();
                        // 同步门锁时间
                        bluetoothManager.updateLockTime(mActivity, lockBean.getMac(), timeBean.getSetTimeCmd(), callBack);
                    }
                }

                @Override
                public void error(int errorCode) {
                    // On a download error the Bluetooth connection is closed first, and then the
                    // 503 check runs.
                    bluetoothManager.disMissConnector();
                    outTimeClose(errorCode);
                }

                @Override
                public void setDesc() {
                }
            });
        }
    }


    /**
     * 读取日志
     **/
    private void readLockLog(final String gsonString) {
        // Uploads the log JSON built in readLog; an empty string sends nothing. A success reply is
        // ignored, and an error closes the Bluetooth connection and runs the 503 check.
        if (!TextUtils.isEmpty(gsonString)) {
            // 上传日志
            httpManager.createLockLogRequest(mContext, gsonString, new HttpResponseBase(mContext) {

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
        }
    }

    /**
     * adapter监听
     **/
    private LockAdapter.OnItemListener itemListener = new LockAdapter.OnItemListener() {
        @Override
        public void openLock(final LockBean bean) {
            // Both row actions store the tapped key in lockBean, the shared selection that
            // openLock, the SDK callbacks and the set-default request read later.
            lockBean = null;
            lockBean = bean;
            openHomeLock();
        }

        @Override
        public void setDefault(final LockBean bean) {
            lockBean = null;
            lockBean = bean;
            // A getDefaultKey of 1 means the key is already the default, so no request is sent.
            if (1 == bean.getDefaultKey()) {
                showToast("已是默认门锁");
            } else {
                tbDialog.showDialog(mContext, "默认门锁会显示在列表最上方，确定设为默认?", "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tbDialog.onDismissDialog();
                        // 设置默认门锁
                        httpManager.createSetLockDefaultRequest(mContext, lockBean.getKeyId() + "", new HttpResponseBase(mContext) {
                            @Override
                            public void successful(String json) {
                                BaseBean result = gson.fromJson(json, BaseBean.class);
                                if (result.getErrorCode() == 0) {
                                    showToast("设置成功");
                                } else {
                                    showToast("设置失败");
                                }

                                // The keys are reloaded whatever the result, so the list order
                                // follows the server's default.
                                getOpenLockKey();
                            }

                            @Override
                            public void setDesc() {
                                // Gives the loading text that HttpResponseBase shows while this
                                // request runs.
                                setLoadDesc("正在设置默认门锁...");
                            }

                            @Override
                            public void error(int errorCode) {
                                if (503 == errorCode) {
                                    outTimeClose(errorCode);
                                } else {
                                    showToast("设置失败");
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * 门锁SDK的回调函数
     **/
    private BluetoothCallBack callBack = new BluetoothCallBack() {

        @Override
        public void unlock(int code) {
            // openFlag is set back for every unlock code, so the user can try again whatever the
            // result.
            openFlag = true;
            // Success sets openResultFlag inside the UI runnable, which stops the pending 8-second
            // timer from showing a password. The success dialog is skipped after a 503.
            if (Constant.SUCCESS_LOCK == code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openResultFlag = true;
                        // 账号未在其他设备登录时显示开锁成功
                        if (!outFlag) {
                            try {
                                dialog.onDismissDialog();
                                dialog.showSucessDialog(mContext);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else if (Constant.ANSYC_TIME == code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lockBean != null) {
                            // 同步时间
                            syncLockTime(lockBean.getLockId());
                        }
                    }
                });
            } else if (3 == code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lockBean != null) {
                            // 同步时间
                            syncLockTime(lockBean.getLockId());
                        }
                    }
                });
            } else if (Constant.NO_CONNECTOR == code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getPasswordEvent();
                    }
                });
            }
        }

        @Override
        public void readLog(LogInfoBean bean) {
            try {
                openFlag = true;
                if (!outFlag) {
                    // 传递参数
                    bean.setLockId(lockBean.getLockId());
                    LockGps gps = new LockGps();
                    gps.setLat(BaseApplication.getInstance().getLatitude());
                    gps.setLng(BaseApplication.getInstance().getLongitude());
                    bean.setLockGPS(gps);
                    final String gsonString = gson.toJson(bean);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 上传读取的开锁日志信息
                            readLockLog(gsonString);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void readSyncTime(String cipher) {
            try {
                // Skipped after a 503. Otherwise it uploads the lock id, the cipher from the lock
                // and the sheet id of the last time-sync download.
                if (!outFlag) {
                    // 上传发送同步时间情况
                    httpManager.createLockSheetRequest(mContext, lockBean.getLockId() + "", cipher, timeBean.getSheetId(), new HttpResponseBase(mContext) {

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
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void getPassword() {
            openFlag = true;
            if (!outFlag) {
                try {
                    // dialogFlag is set before posting, so getPasswordEvent takes the
                    // failure-dialog branch rather than the timeout branch.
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

    /**
     * 点击监听
     **/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_lock_clear:
                // cancelFlag is set before setText(""), so the afterTextChanged that this call
                // triggers does not repeat the reset done here.
                cancelFlag = true;
                cancelLayout.setVisibility(View.INVISIBLE);
                lockList.clear();
                lockList.addAll(allList);
                searchList.clear();
                lockAdapter.notifyDataSetChanged();
                searchET.setText("");
                searchET.setCursorVisible(false);
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
                break;
            case R.id.tv_search:
                // The search button does not filter anything; it leaves through goHouse to the
                // find-house page.
                goHouse();
                break;
        }
    }

    /**
     * adr去找房
     **/
    private void goHouse() {
        // After a 503 the re-login event is posted first, and then one of the branches below still
        // runs.
        if (outFlag) {
            //重登
            EventBus.getDefault().post(new MessageEvent("entry_by_person"));
        }
        // Entered from a lock entry with no source: the web index page opens with source "adr" and
        // the LockStartH flag is cleared.
        if (!TextUtils.isEmpty(UserManager.getLockEntryStart()) && TextUtils.isEmpty(source)) {
            Intent intent = new Intent();
            UserManager.saveURL_H5(ApiConfig.getH5Index());
            intent.setClass(LockListActivity.this, NativeH5WebActivity.class);
            if (!TextUtils.isEmpty(UserManager.getLockStartH())) {
                UserManager.saveLockStartH("");
            }
            intent.putExtra("source", "adr");
            startActivity(intent);
            ZhugeEventManager.setEvent(LockListActivity.this, "开锁-点击地图找房");
            ActivityManager.popActivity();
            finish();
        } else if (TextUtils.isEmpty(source)) {
            if (!TextUtils.isEmpty(UserManager.getLockEntryStart())) {
                UserManager.saveLockEntryStart("");
            }
            Intent intent = new Intent();
            UserManager.saveURL_H5(ApiConfig.getH5Index());
            intent.setClass(LockListActivity.this, NativeH5WebActivity.class);
            if (!TextUtils.isEmpty(UserManager.getLockStartH())) {
                UserManager.saveLockStartH("");
            }
            intent.putExtra("source", "entry_by_person");
            startActivity(intent);
            ZhugeEventManager.setEvent(LockListActivity.this, "开锁-点击地图找房");
            ActivityManager.popActivity();
            finish();
        } else if ("adr".equals(source) && !TextUtils.isEmpty(lockSource)) {
            if (!TextUtils.isEmpty(UserManager.getLockEntryStart())) {
                UserManager.saveLockEntryStart("");
            }
            Intent intent = new Intent();
            UserManager.saveURL_H5(ApiConfig.getH5Index());
            intent.setClass(LockListActivity.this, NativeH5WebActivity.class);
            if (!TextUtils.isEmpty(UserManager.getLockStartH())) {
                UserManager.saveLockStartH("");
                intent.putExtra("source", "adr");
            }
            EventBus.getDefault().post(new MessageEvent("entry_by_person"));
            startActivity(intent);
            ZhugeEventManager.setEvent(LockListActivity.this, "开锁-点击地图找房");
            ActivityManager.popActivity();
            finish();
        } else if ("adr".equals(source)) {
            if (!TextUtils.isEmpty(UserManager.getLockEntryStart())) {
                UserManager.saveLockEntryStart("");
            }
            UserManager.saveURL_H5(ApiConfig.getH5Index());
            EventBus.getDefault().post(new MessageEvent("entry_by_person"));
            ZhugeEventManager.setEvent(LockListActivity.this, "开锁-点击地图找房");
            ActivityManager.popActivity();
            finish();
        } else {
            if (!TextUtils.isEmpty(UserManager.getLockEntryStart())) {
                UserManager.saveLockEntryStart("");
            }
            ActivityManager.popActivity();
            ZhugeEventManager.setEvent(LockListActivity.this, "开锁-点击地图找房");
            finish();
        }
    }

    /**
     * 输入框文字监听
     **/
    private void addTextWatcher() {
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters allList by the address text its row shows. For example, community "A",
                // building "3", unit "2" and room "101" with keyType 1 give "A3栋2单元101房间门", so
                // typing "2单元" matches it. contains is a literal, case-sensitive test. allList
                // itself is never changed here.
                if (editable.length() > 0) {
                    cancelFlag = false;
                    searchET.setCursorVisible(true);
                    cancelLayout.setVisibility(View.VISIBLE);
                    searchList.clear();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < allList.size(); i++) {
                        sb.delete(0, sb.length());
                        LockBean bean = allList.get(i);
                        if (!TextUtils.isEmpty(bean.getCommunity()))
                            sb.append(bean.getCommunity());
                        // "栋" and "单元" are appended only when they are not already there, so
                        // building "3" becomes "3栋" while "3栋" stays as it is.
                        if (!TextUtils.isEmpty(bean.getBuilding()))
                            sb.append(bean.getBuilding() + (bean.getBuilding().contains("栋") ? "" : "栋"));
                        if (!TextUtils.isEmpty(bean.getUnit()))
                            sb.append(bean.getUnit() + (bean.getUnit().contains("单元") ? "" : "单元"));
                        if (!TextUtils.isEmpty(bean.getRoomNum())) {
                            if (1 == bean.getKeyType()) {
                                sb.append(bean.getRoomNum() + "房间门");
                            } else {
                                sb.append(bean.getRoomNum() + "入户门");
                            }
                        }
                        String address = sb.toString();
                        if (address.contains(editable.toString())) {
                            searchList.add(bean);
                        }
                        // lockList is replaced with the matches so far on each pass, so after the
                        // last key it holds every match. With an empty allList it keeps its old
                        // rows.
                        lockList.clear();
                        lockList.addAll(searchList);
                        lockAdapter.notifyDataSetChanged();

                    }
                } else if (!cancelFlag) {
                    cancelLayout.setVisibility(View.INVISIBLE);
                    lockList.clear();
                    lockList.addAll(allList);
                    searchList.clear();
                    lockAdapter.notifyDataSetChanged();
                    searchET.setCursorVisible(false);
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * 当用户在别处登录
     **/
    private void outTimeClose(final int errorCode) {
        // Runs one second later. Only a 503 acts, and it is ignored once outFlag is set, so later
        // 503s do not stack more re-login dialogs.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (503 == errorCode && !outFlag) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                outFlag = true;
                                // Dropping the selection stops later callbacks and retries from
                                // acting on a lock for the logged-out account.
                                lockBean = null;
                                tbDialog.showDialog(mContext, "您的账号在其他设备登录，请重新登录", "重新登录", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        tbDialog.onDismissDialog();
                                        // 重新登录
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, LoginActivity.class);
                                        startActivity(intent);
                                        EventBus.getDefault().post(new MessageEvent("entry_by_person"));
                                        ActivityManager.popActivity();
                                        finish();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        }, 1000);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Return from the location settings screen: if location is still off the page closes. If
        // it is on but coarse location is not granted, both location permissions are requested
        // with code 1002.
        if (requestCode == REQUEST_BLUE_LOCATION) {
            //判断用户是否打开了定位开关
            if (!PermissionUtil.isLocationOpen(getApplicationContext())) {
                finish();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {// 有权限没有通过，需要申请
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_BLUE_LOCATION);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (bluetoothManager != null) {
                // When a BluetoothManager exists, BleLockConnector.clearAll() runs as the page
                // closes; any exception from it is caught so super.onDestroy() still runs.
                BleLockConnector.clearAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
