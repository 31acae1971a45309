/*
 * A serializable record of one lock-open attempt, with a getter and setter for each field and no
 * checks or logic. Because it implements Serializable, it can go through Java serialization, for
 * example in an Intent extra or Bundle. Fields left unset stay null, or 0 for the numeric ones.
 */
package com.alrozo.renthouse.activity.lock.bean;

import java.io.Serializable;

/**
 * 开门记录
 */
public class LogBean implements Serializable {
    private String phone;//手机号
    private String houseMongoId;//小区ID
    private String suiteId;//房屋ID
    /**
     * Kept as a String, so this bean does no date parsing or format check.
     */
    private String openLockTime;//开锁时间
    /**
     * A String rather than a number, so no 0–100 range is enforced here.
     */
    private String batteryPercent;//电量百分比
    private String userId;//用户ID
    private String lockId;//锁ID
    /**
     * Defaults to 0 until a caller sets it.
     */
    private long bindDeviceNum;//绑定设备数
    /**
     * Defaults to 0 when never set, so an unset bean cannot be told apart from a status of 0.
     */
    private int openLockStatus;//开锁状态
    /**
     * Held as a String even though it carries a code, so it is compared as text, not as a number.
     */
    private String openLockMsg;//开锁失败错误码

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHouseMongoId() {
        return houseMongoId;
    }

    public void setHouseMongoId(String houseMongoId) {
        this.houseMongoId = houseMongoId;
    }

    public String getSuiteId() {
        return suiteId;
    }

    public void setSuiteId(String suiteId) {
        this.suiteId = suiteId;
    }

    public String getOpenLockTime() {
        return openLockTime;
    }

    public void setOpenLockTime(String openLockTime) {
        this.openLockTime = openLockTime;
    }

    public String getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(String batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public long getBindDeviceNum() {
        return bindDeviceNum;
    }

    public void setBindDeviceNum(long bindDeviceNum) {
        this.bindDeviceNum = bindDeviceNum;
    }

    public int getOpenLockStatus() {
        return openLockStatus;
    }

    public void setOpenLockStatus(int openLockStatus) {
        this.openLockStatus = openLockStatus;
    }

    public String getOpenLockMsg() {
        return openLockMsg;
    }

    public void setOpenLockMsg(String openLockMsg) {
        this.openLockMsg = openLockMsg;
    }
}
