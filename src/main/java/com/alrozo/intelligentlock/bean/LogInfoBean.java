/*
 * Serializable holder for one lock's status report: its ID, its GPS position as a LockGps, its
 * battery percentage and its log text, each read and written through plain getters and setters.
 * The battery percent is kept as a String, so any numeric parsing is left to the code that reads
 * it.
 */
package com.alrozo.intelligentlock.bean;

import java.io.Serializable;

public class LogInfoBean implements Serializable {
    // 锁ID
    private String lockId;
    // 锁经纬度信息
    private LockGps lockGPS;
    // 电池百分比
    private String batteryPercent;
    // 锁日志
    private String lockLog;

    public LockGps getLockGPS() {
        return lockGPS;
    }

    public void setLockGPS(LockGps lockGPS) {
        this.lockGPS = lockGPS;
    }

    public String getLockLog() {
        return lockLog;
    }

    public void setLockLog(String lockLog) {
        this.lockLog = lockLog;
    }

    public String getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(String batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }
}
