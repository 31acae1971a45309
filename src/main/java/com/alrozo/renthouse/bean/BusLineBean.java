/*
 * Gson-filled entry of an area or metro list, with lat and lng held as doubles in the nested
 * Location.
 */
package com.alrozo.renthouse.bean;

/**
 * 区域或地铁的一项（第二级带位置）
 */
public class BusLineBean {
    private String id;
    private String name;
    private Location location;
    /**
     * The only settable field, so list code can change an item's colorTag after parsing without
     * touching the server values.
     */
    private int colorTag;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public int getColorTag() {
        return colorTag;
    }

    public void setColorTag(int colorTag) {
        this.colorTag = colorTag;
    }

    public static class Location {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
