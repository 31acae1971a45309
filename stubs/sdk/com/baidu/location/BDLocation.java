// Stand-in for the location SDK's fix (com.baidu.location.BDLocation): position (bd09ll), city and address.
package com.baidu.location;

/**
 * Fixed at construction: unlike the SDK's BDLocation, it has no setters.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final Address address;

    BDLocation(double latitude, double longitude, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return address.city;
    }

    public String getAddrStr() {
        return address.address;
    }

    public Address getAddress() {
        return address;
    }
}
