/*
 * Receives a lock session's results: unlock status, password requests, sync-time cipher and log
 * records.
 */
package com.alrozo.intelligentlock;

import com.alrozo.intelligentlock.bean.LogInfoBean;

public interface BluetoothCallBack {

    void readSyncTime(String cipher);

    void readLog(LogInfoBean logInfo);

    void getPassword();

    void unlock(int state);

}
