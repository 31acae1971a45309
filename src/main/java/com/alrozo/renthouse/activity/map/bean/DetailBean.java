/*
 * Read-only holder for a map entry's description, region, latitude and longitude strings.
 */
package com.alrozo.renthouse.activity.map.bean;

/**
 * 地图详情（H5传入）：地址、名称、经纬度
 */
public class DetailBean {
    private String desc;
    private String region;
    private String lat;
    private String lng;

    public String getDesc() {
        return desc;
    }

    public String getRegion() {
        return region;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
