package com.tool.av.video.ad;

/**
 * Plain location result.
 */
public class GDInfo {
    public String adcode;
    public String cityCode;
    public String province, city, district, address, country, rectangle;
    public double latitude, longitude;
    /**
     * Stays false until a real address has been resolved.
     */
    public boolean isAccuracy = false;  // 是否定位到了真正的地址
}
