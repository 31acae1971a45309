/*
 * Opens a Bluetooth smart lock from a MAC and KEY, then gathers its battery level, clock offset
 * and log records, and reports each outcome through a BluetoothCallBack. openSDK checks the
 * adapter and, when Bluetooth is on, runs openLock on a worker thread. After a reply, getAllInfo
 * queries power and time difference and, within the threshold, posts a handler message that runs
 * showLockLog. Its page callback fills the shared LogInfoBean and hands it to readLog.
 * updateLockTime is a separate entry that syncs the lock clock and then reads logs. MAC, callBack,
 * conn, count and infoBean are shared by all these paths and by the connector callback.
 */
package com.alrozo.intelligentlock;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jalsavel.lockprotocol.BitConverter;
import cn.jalsavel.lockprotocol.BleLockConnector;
import cn.jalsavel.lockprotocol.BriefDate;
import cn.jalsavel.lockprotocol.LockCommGetLogList;
import cn.jalsavel.lockprotocol.LockCommGetLogResponse;
import cn.jalsavel.lockprotocol.LockCommGetPower;
import cn.jalsavel.lockprotocol.LockCommGetPowerResponse;
import cn.jalsavel.lockprotocol.LockCommOpen;
import cn.jalsavel.lockprotocol.LockCommOpenResponse;
import cn.jalsavel.lockprotocol.LockCommResponse;
import cn.jalsavel.lockprotocol.LockCommSyncTime;
import cn.jalsavel.lockprotocol.LockCommSyncTimeResponse;

import com.alrozo.intelligentlock.bean.LogInfoBean;
import com.alrozo.intelligentlock.constant.Constant;
import com.alrozo.intelligentlock.util.Base64FileCodeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

/**
 * Drives one lock connection: open, time sync, battery query and log reading. Every command path
 * takes the connector of the current lock's address (one per address, reused while connected)
 * with the shared callback.
 */
public class BluetoothManager {
    /**
     * Set by openSDK and used as the context for every connector created later; updateLockTime
     * fills it only while it is still null.
     */
    private Activity mActivity = null;
    /**
     * Fetched lazily from getDefaultAdapter by isHasBlue or checkBluetooth.
     */
    private BluetoothAdapter blAdp = null;
    /**
     * Each command path replaces this with a fresh connector for MAC; disMissConnector and the
     * connection callback act on whatever it holds at that moment.
     */
    private BleLockConnector conn = null;
    private BluetoothCallBack callBack = null;
    /**
     * One bean shared by getAllInfo, which sets the battery text, and the log callback, which adds
     * the log JSON before passing the bean to readLog.
     */
    private LogInfoBean infoBean = null;

    private String MAC = "02:00:00:00:00:01";
    private String KEY = "02:00:00:00:00:01";
    private String TAG = "BluetoothManager";
    private boolean syncFlag = false;
    private boolean scanFlag = false;
    /**
     * Largest allowed absolute time difference reported by the lock; above it getAllInfo reports
     * ANSYC_TIME instead of reading logs.
     */
    private int diffTime = 40;
    /**
     * Disconnect notices seen since the last open or time query; it is reset to 0 before each of
     * those sends.
     */
    private int count = 0;
    /**
     * The sign bit of this literal is set, so the long is negative and showLockLog takes the
     * getLogFromNewest branch; nothing in this class reassigns it.
     */
    private long logIdx = 0xFFFFFFFF00000001L;
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the manager; message what 1 makes showLockLog run there rather than on the worker
     * thread that posted it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                showLockLog();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * @param MAC
     * @param KEY
     * @param callback
     * @Title: openSDK
     * @Description: 打开智能锁的初始化入口，需传入MAC，KEY。
     */
    public void openSDK(Activity activity, String MAC, String KEY, BluetoothCallBack callback) {
        this.mActivity = activity;
        this.MAC = MAC;
        this.KEY = KEY;
        this.callBack = callback;
        // A fresh bean per openSDK call, so battery and log data from an earlier session are not
        // carried into this one.
        this.infoBean = new LogInfoBean();

        // Exceptions inside openLock happen on the worker thread and are not caught here. On a
        // device with no adapter, getDefaultAdapter returns null and isEnabled throws, which this
        // catch reports as NO_CONNECTOR.
        try {
            checkBluetooth(this.mActivity);
        } catch (Exception e) {
            e.printStackTrace();
            callback.unlock(Constant.NO_CONNECTOR);
        }
    }

    /***
     * 判断是否打开蓝牙
     */
    public boolean isHasBlue() {
        if (blAdp == null)
            blAdp = BluetoothAdapter.getDefaultAdapter();

        return blAdp.isEnabled();
    }

    /***
     * 打开蓝牙
     */
    public void openBlue(Activity activity) {
        // The user's answer arrives in the activity's onActivityResult under
        // Constant.REQUEST_CODE; nothing in this class starts the unlock after it.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, Constant.REQUEST_CODE);
    }


    /*******************************************    private methods   *****************************************/

    /**
     * @param activity
     * @Title: checkBluetooth
     * @Description: 判断蓝牙设备，并初始化蓝牙设备
     */
    private void checkBluetooth(Activity activity) {
        if (blAdp == null)
            blAdp = BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is off, the enable request is the only action and openLock is not
        // started, so unlocking needs another openSDK call once Bluetooth is on.
        if (!blAdp.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, Constant.REQUEST_CODE);
        } else {
            // openLock waits on lock replies and later sleeps in getAllInfo, so it runs off the
            // caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    openLock(mActivity, MAC, KEY);
                }
            }).start();

        }
    }

    /**
     * @param MAC
     * @param KEY
     * @Title: openLock
     * @Description: 连接蓝牙连接器并开锁
     */
    private void openLock(Context context, String MAC, String KEY) {
        // Checks run in order: context, then MAC, then KEY. A null context returns with no
        // callback, while an empty MAC or KEY reports EMPTY_MAC or EMPTY_KEY.
        if (null == context) {
            showMsg("上下文环境为空！");
            return;
        }

        if (TextUtils.isEmpty(MAC)) {
            showMsg("蓝牙地址为空！");
            if (null != callBack) {
                callBack.unlock(Constant.EMPTY_MAC);
            }
            return;
        }

        if (TextUtils.isEmpty(KEY)) {
            if (null != callBack) {
                callBack.unlock(Constant.EMPTY_KEY);
            }
            return;
        }

        conn = BleLockConnector.create(context, MAC);
        conn.setResultCallback(callback);

        // Only the characters from index 48 on are Base64-decoded into the lock command. For
        // example, a 60-character KEY yields 12 characters to decode, and a KEY of 48 characters
        // or fewer yields none, which is reported as NO_CONNECTOR below.
        String keyTemp = KEY.substring(Math.min(48, KEY.length()), KEY.length());
        byte[] openCmd = Base64FileCodeUtil.decodeBase64(keyTemp);

        if (openCmd == null) {
            if (null != callBack) {
                callBack.unlock(Constant.NO_CONNECTOR);
            }
            disMissConnector();
            return;
        }
        // Starts as a failure value, so an exception before any reply still leads to getPassword;
        // once a reply with code 0 is stored, a later exception skips it.
        byte openflag = 1;
        try {
            LockCommOpen lco = new LockCommOpen(openCmd);
            // Resets the disconnect counter, so the connection callback tolerates three disconnect
            // notices during this send and reports NO_CONNECTOR on the fourth.
            count = 0;
            LockCommOpenResponse openResp = (LockCommOpenResponse) conn.send(lco);
            // A null reply ends the method with no callback and the connector left as it is.
            if (openResp != null) {
                byte res = openResp.getResultCode();
                showMsg("开锁结果：" + res);
                openflag = res;
                // Both outcomes go on to getAllInfo with the result code, which decides there
                // whether a failure asks for the password; nothing is reported or queried when
                // callBack is null.
                if (res == 0) {
                    if (null != callBack) {
                        showMsg("开锁结果：开锁成功");
                        callBack.unlock(Constant.SUCCESS_LOCK);
                        getAllInfo(res);
                    }
                } else {
                    showMsg("开锁结果：开锁失败");
                    if (null != callBack) {
                        callBack.unlock(res);
                        callBack.getPassword();
                        getAllInfo(res);
                    }

                }

            }

        } catch (Exception e) {
            showMsg("开始异常");
            if (null != callBack && 0 != openflag) {
                callBack.getPassword();
            }
            e.printStackTrace();
            disMissConnector();
        }


    }

    /**
     * @param MAC
     * @param KEY
     * @Title: updateLockTime
     * @Description: 校时
     */
    public void updateLockTime(Activity activity, String MAC, final String KEY, BluetoothCallBack back) {
        // Each shared field is filled only while unset, so after openSDK the MAC and callback
        // arguments are ignored; KEY is always taken from the argument.
        if (this.mActivity == null) {
            this.mActivity = activity;
        }
        if (TextUtils.isEmpty(this.MAC)) {
            this.MAC = MAC;
        }
        if (null == callBack) {
            this.callBack = back;
        }

        conn = BleLockConnector.create(mActivity, this.MAC);
        conn.setResultCallback(callback);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Unlike openLock, this substring has no length guard: a KEY shorter than 48
                    // characters throws, and the catch below reports NO_CONNECTOR.
                    String keyTemp = KEY.substring(48, KEY.length());
                    byte[] openCmd = Base64FileCodeUtil.decodeBase64(keyTemp);
                    if (null == openCmd) {
                        if (null != callBack) {
                            callBack.unlock(Constant.NO_CONNECTOR);
                        }
                        disMissConnector();
                        return;
                    }

                    // The lock clock is set from the phone's current time and sent with the same
                    // decoded KEY tail that openLock uses.
                    BriefDate now = BriefDate.fromNature(new Date());
                    LockCommSyncTime syncTime = new LockCommSyncTime(now, openCmd);
                    LockCommSyncTimeResponse syncTimeResp = (LockCommSyncTimeResponse) conn.send(syncTime);
                    syncTimeResp.getResultCode();

                    if (syncTimeResp != null) {
                        syncFlag = false;
                        // Success needs both result code 0 and a cipher, which is passed on as one
                        // hex string without separators; any other reply reports NO_CONNECTOR.
                        if (syncTimeResp.getResultCode() == 0 && syncTimeResp.getCmdCipher() != null) {
                            if (null != callBack) {
                                callBack.readSyncTime(BitConverter.toHexString(syncTimeResp.getCmdCipher(), ""));
                            }
                        } else {
                            if (null != callBack) {
                                callBack.unlock(Constant.NO_CONNECTOR);
                            }

                        }

                    }
                    // Logs are read straight after the sync reply, on this worker thread, whatever
                    // that reply was.
                    showLockLog();
                } catch (Exception ex) {
                    if (null != callBack) {
                        callBack.unlock(Constant.NO_CONNECTOR);
                    }
                    disMissConnector();
                    ex.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * @Title: getAllInfo
     * @Description: 获取锁的信息
     */
    private void getAllInfo(byte resultCode) {
        try {
            // Runs on openLock's worker thread and creates the connector for MAC again before
            // querying.
            conn = BleLockConnector.create(mActivity, MAC);
            conn.setResultCallback(callback);

            if (null == infoBean) {
                infoBean = new LogInfoBean();
            }

            LockCommGetPower getPower = new LockCommGetPower();
            LockCommGetPowerResponse getPowerResp = (LockCommGetPowerResponse) conn.send(getPower);
            // The power value gets a percent sign appended, e.g. 85 becomes the text 85%.
            infoBean.setBatteryPercent(getPowerResp.getPower() + "%");

            count = 0;
            // The no-argument sync command is used here only to read the lock's time difference.
            LockCommSyncTime syncTime = new LockCommSyncTime();
            LockCommSyncTimeResponse syncTimeResp = (LockCommSyncTimeResponse) conn.send(syncTime);

            // With the default diffTime of 40, a difference of -55 gives 55 > 40 and reports
            // ANSYC_TIME without reading logs, while 30 goes on to the log read.
            if (Math.abs(syncTimeResp.getDifferenceToLocal()) > diffTime) {
                callBack.unlock(Constant.ANSYC_TIME);
            } else {
                if (null != callBack) {
                    // The 2-second pause blocks this worker thread; the handler message then
                    // starts showLockLog on the handler's thread.
                    Thread.sleep(2000);
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            // getPassword is requested only when the unlock itself failed with a nonzero code; the
            // connection is dropped in either case.
            if (null != callBack) {
                if (0 != resultCode) {
                    callBack.getPassword();
                }

            }
            disMissConnector();
            e.printStackTrace();
        }

    }


    /**
     * Disconnects without clearing conn; the next command on it connects again.
     */
    public void disMissConnector() {
        if (this.conn != null) {
            this.conn.disconnect();
        }
    }


    /**
     * @Desc 查询智能锁蓝牙连接日志
     */
    private void showLockLog() {
        try {
            conn = BleLockConnector.create(mActivity, MAC);
            conn.setResultCallback(callback);

            final int maxPageSize = 30;
            // PageSize is set through the class, so the value 30 applies to every later log
            // request in the process, not only this connector's.
            LockCommGetLogList.PageSize = maxPageSize;
            // Records arrive through showLogcallback; an exception here goes only to showMsg, and
            // callBack is not told.
            if (logIdx >= 0) {
                LockCommGetLogList.getLogFromOldest(conn, logIdx, (short) 16, showLogcallback);
            } else {
                LockCommGetLogList.getLogFromNewest(conn, logIdx, (short) 16, showLogcallback);
            }

        } catch (Exception ex) {
            showMsg("[" + ex.getClass().getSimpleName() + "]" + ex.getMessage());
        }
    }


    private BleLockConnector.IResultCallback callback = new BleLockConnector.IResultCallback() {

        // 连接断开超过三次后通知回调并断开连接
        @Override
        public void onConnectionState(String address, BleLockConnector.ConnectionStateEnum state, Exception error) {
            showMsg("###UI### BLE连接状态通知:" + address);
            showMsg("\t state:" + state);
            showMsg("\t isConnected:" + BluetoothManager.this.conn.isConnected());
            // While disconnected, each notice raises count until it reaches 3; every later notice
            // reports NO_CONNECTOR and disconnects, since count is not reset here. When syncFlag
            // is set, ANSYC_TIME is also reported and a log read is started.
            if (BluetoothManager.this.conn.isConnected() == false) {
                if (count < 3) {
                    count++;
                } else {
                    if (null != callBack) {
                        callBack.unlock(Constant.NO_CONNECTOR);
                    }
                    if (syncFlag) {
                        syncFlag = false;
                        if (null != callBack) {
                            callBack.unlock(Constant.ANSYC_TIME);
                            showLockLog();
                        }
                    }
                    disMissConnector();
                }
            }
            if (error != null) {
                showMsg("！！！！！！连接异常！！！！！！");
                showMsg(error.getMessage() + ":" + error.getClass().getSimpleName());
            }
        }

        @Override
        public void onExecutionResult(String commandId,
                                      Exception error, LockCommResponse response) {
        }
    };

    /**
     * @Description: 获取锁的log callback 接口
     */
    private LockCommGetLogList.IResultCallback showLogcallback = new LockCommGetLogList.IResultCallback() {

        @Override
        public boolean getLogs(LockCommGetLogResponse logs) {
            // Recreated if null, so a log page that arrives before any openSDK call still has a
            // bean to fill.
            if (null == infoBean) {
                infoBean = new LogInfoBean();
            }

            StringBuilder sb = new StringBuilder();
            JSONArray jsonArray = new JSONArray();

            LockCommGetLogResponse.LogRecord[] records = logs.getLogRecord();
            // Each record's bytes become one hex string without separators, and empty ones are
            // skipped, so a page with two non-empty records yields a JSON array text of two
            // strings.
            for (LockCommGetLogResponse.LogRecord record : records) {
                String hex = BitConverter.toHexString(record.getLogBytes(), "");
                if (!TextUtils.isEmpty(hex)) {
                    jsonArray.put(hex);
                }
            }

            // readLog runs once for each page that has at least one record, always with the same
            // bean, whose lockLog is set to that page's array.
            if (jsonArray.length() > 0 && null != callBack) {
                infoBean.setLockLog(jsonArray.toString());
                callBack.readLog(infoBean);
            }

            return false;
        }
    };


    public int getDiffTime() {
        return diffTime;
    }

    /**
     * @param diffTime 设置本机与锁的时间差阀值（默认值40）
     * @Desc 可根据用户响应进行设置该阀值
     */
    public void setDiffTime(int diffTime) {
        // Takes effect at getAllInfo's next time-difference comparison.
        this.diffTime = diffTime;
    }

    private void showMsg(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
    }

    private void showToast(Context context, String msg) {
        if (null == context || TextUtils.isEmpty(msg)) {
            return;
        }

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
