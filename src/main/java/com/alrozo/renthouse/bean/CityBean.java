/*
 * Holds one city as handed over from a page. Latitude and longitude are kept as strings, not
 * numbers. There are only getters, so every value comes from parsing.
 */
package com.alrozo.renthouse.bean;

/**
 * 开通城市（H5传入）：searchCondition 第0-3位为'0'时隐藏 区域/租金/出租方式/更多
 */
public class CityBean {
    private String city;
    private String cityCode;
    private String lat;
    private String lng;
    private String searchCondition;

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getSearchCondition() {
        return searchCondition;
    }
}
