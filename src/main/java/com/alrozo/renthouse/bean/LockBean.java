package com.alrozo.renthouse.bean;

import java.io.Serializable;

/**
 * 一把钥匙：门锁、地址和钥匙信息
 */
public class LockBean implements Serializable {

    /**
     * No field has a setter, so Gson fills them all. Because the class is Serializable, a whole
     * record can be passed as an Intent or Bundle extra.
     */
    private String lockId;//锁ID
    private String mac;//门锁蓝牙地址
    private String key;//钥匙，48位之后为开锁命令的Base64
    private String community;//小区
    private String building;//楼栋
    private String unit;//单元
    private String roomNum;//房间号
    private int keyType;//1房间门，其他入户门
    private int defaultKey;//1默认门锁
    /**
     * The value createSetLockDefaultRequest takes, as opposed to lockId, which the password and
     * set-time requests send.
     */
    private String keyId;//钥匙ID

    public String getLockId() {
        return lockId;
    }

    public String getMac() {
        return mac;
    }

    public String getKey() {
        return key;
    }

    public String getCommunity() {
        return community;
    }

    public String getBuilding() {
        return building;
    }

    public String getUnit() {
        return unit;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public int getKeyType() {
        return keyType;
    }

    public int getDefaultKey() {
        return defaultKey;
    }

    public String getKeyId() {
        return keyId;
    }
}
