/*
 * Holds a city, province, numeric city code and district, exposed only through getters; unset
 * strings read as null and city_code as 0.
 */
package com.tool.av.video.ad;

public class LocationDetail {

    private String city;
    private String province;
    private int city_code;
    private String district;

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public int getCity_code() {
        return city_code;
    }

    public String getDistrict() {
        return district;
    }
}
