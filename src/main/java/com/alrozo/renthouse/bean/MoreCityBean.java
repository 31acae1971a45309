/*
 * Gson-filled city entry with two string fields that are read-only after parsing.
 */
package com.alrozo.renthouse.bean;

/**
 * 开通城市：城市code和搜索提示地址
 */
public class MoreCityBean {
    private String cityCode;
    private String address;

    public String getCityCode() {
        return cityCode;
    }

    public String getAddress() {
        return address;
    }
}
