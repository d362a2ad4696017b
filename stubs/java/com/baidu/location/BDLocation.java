/* Stand-in for Baidu location's BDLocation (com.baidu.location): a position, with city and address when known. */
package com.baidu.location;

public class BDLocation {
    double latitude, longitude;
    String city, addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Null when no city is known. */
    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
