/*
 * Serializable holder for the phone's latitude and longitude as strings; it has setters only.
 */
package com.alrozo.intelligentlock.bean;

import java.io.Serializable;

/**
 * 开锁时手机的位置
 */
public class LockGps implements Serializable {
    private String lat;
    private String lng;

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
