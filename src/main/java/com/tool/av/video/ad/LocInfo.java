package com.tool.av.video.ad;

/**
 * Plain location holder. Unlike GDInfo, it has float coordinates and an int city code.
 */
public class LocInfo {
    public float latitude;
    public float longitude;
    public String country;
    public String province;
    public String city;
    public int cityCode;
    public String district;
    public String address;
}
