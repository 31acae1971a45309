/*
 * Gson-filled row of a house list. Every field, including price, acreage and updateTime, stays a
 * string, so any formatting is done by the code that displays the row. The nested Source pairs a
 * source label with its tag colour.
 */
package com.alrozo.renthouse.bean;

/**
 * 房源列表项
 */
public class HouseListBean {
    private String id;
    private String simpleDesc;
    private String houseType;
    private String acreage;
    private String orient;
    private String price;
    private String updateTime;
    private String url;
    /**
     * Null when the reply has no source object, so any reader of getSource checks for null before
     * reading the label or colour.
     */
    private Source source;
    private String feature;
    private String rentType;

    public String getId() {
        return id;
    }

    public String getSimpleDesc() {
        return simpleDesc;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getAcreage() {
        return acreage;
    }

    public String getOrient() {
        return orient;
    }

    public String getPrice() {
        return price;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public Source getSource() {
        return source;
    }

    public String getFeature() {
        return feature;
    }

    public String getRentType() {
        return rentType;
    }

    /**
     * 房源来源及其标签颜色(#RRGGBB)
     */
    public static class Source {
        private String source;
        private String color;

        public String getSource() {
            return source;
        }

        public String getColor() {
            return color;
        }
    }
}
