/*
 * Gson-filled map marker entry. lat and lng have setters, so code can move a point after parsing,
 * while name, houseCount, price and colorTag stay as parsed.
 */
package com.alrozo.renthouse.bean;

/**
 * 地图上的区域、商圈或小区：名称、位置、房源数、价格
 */
public class HouseSearchBean {
    private String name;
    private double lat;
    private double lng;
    private int houseCount;
    private String price;
    private int colorTag;

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getHouseCount() {
        return houseCount;
    }

    public String getPrice() {
        return price;
    }

    public int getColorTag() {
        return colorTag;
    }
}
